/*
 * Checks passcodes typed on a capture screen against rules read from the capture fragment's
 * extensions, and sets up the passcode text field. The constructor loads numbered regex rules
 * (disallowed, required, allowed), per-class character counts, the maximum input length and the
 * input type. If no rule or count is supplied, one default required rule of 4 to 8 digits is used.
 * validatePasscode rejects an empty passcode, then runs the disallowed, required, allowed and
 * character-count checks in that order. It stops at the first failure and turns it into a
 * PasscodeValidationError, and it returns null when every check passes.
 */
package com.qualevik.sdk.authenticator.capture;

import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import com.qualevik.sdk.authenticator.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class SRPPasscodeRestrictionsManager extends AbstractPasscodeRestrictionsManager {
	
	// Default values
	private static int minLength = 4;
	/**
	 * Together with minLength, this sets the digit range of the default rule: with 4 and 8,
	 * createDefaultRules builds [0-9]{4,8}.
	 */
	private static int maxLength = 8;
	private static int defaultMaxLength = 32;
	/**
	 * Cap on length.max: a supplied 300 is logged and lowered to 256, while a missing value gives
	 * 32.
	 */
	private static int maxLengthLimit = 256;
	
	/**
	 * Used when the type extension is absent; only ALPHANUMERIC changes the keyboard, so any other
	 * value keeps numeric input.
	 */
	private static String defaultPasscodeType = "NUMERIC";
	
	private int maxInputLength;
	private String passcodeType;
	
	private int requiredDigitCount;
	private int requiredUpperCaseCount;
	private int requiredLowerCaseCount;
	private int requiredSymbolCount;
	private int requiredVarietyCount;
	
	private boolean denyConsecutive;
	
	/**
	 * A list is null when no rule of that kind was supplied, and the check for it then passes.
	 */
	private List<PasscodeRule> allowedRules;
	private List<PasscodeRule> requiredRules;
	private List<PasscodeRule> disallowedRules;

	/**
	 * Set when any regex rule or any positive character count is supplied; while it is false, the
	 * constructor installs the default required rule.
	 */
	private boolean customRulesSet;
	
	public SRPPasscodeRestrictionsManager(CaptureFragment fragment) {
		super(fragment);
		
		// loadRules sets customRulesSet when it finds rules, so these loads must come before the
		// check at the end of the constructor.
		allowedRules = loadRules("allowedRegEx", null);
		requiredRules = loadRules("requiredRegEx", null);
		disallowedRules = loadRules("disallowedRegEx", null);
		
		requiredDigitCount = fragment.getIntegerExtension("requiredDigitCount", 0);
		requiredUpperCaseCount = fragment.getIntegerExtension("requiredUpperCaseCount", 0);
		requiredLowerCaseCount = fragment.getIntegerExtension("requiredLowerCaseCount", 0);
		requiredSymbolCount = fragment.getIntegerExtension("requiredSymbolCount", 0);
		requiredVarietyCount = fragment.getIntegerExtension("requiredVarietyCount", 0);
		// Only positive counts mark custom rules; zero or negative counts can never fail
		// checkCharacterRequirements.
		if (requiredDigitCount > 0 ||
			requiredUpperCaseCount > 0 ||
			requiredLowerCaseCount > 0 ||
			requiredSymbolCount > 0 ||
			requiredVarietyCount > 0) {
			
			customRulesSet = true;
		}
		denyConsecutive = fragment.getBooleanExtension("denyConsecutive", false);
		
		maxInputLength = getCaptureFragment().getIntegerExtension("length.max", defaultMaxLength);
		if (maxInputLength > maxLengthLimit) {
			Log.w("DAON", "Supplied maximum passcode input length is greater than 256. Truncating the supplied value (" + maxInputLength + ") to 256.");
			maxInputLength = maxLengthLimit;
		}

		passcodeType = getCaptureFragment().getExtension("type", defaultPasscodeType);
		
		// Defaults replace only requiredRules, and only when nothing custom was given; supplying
		// just an allowed rule leaves requiredRules null.
		if (!customRulesSet) {
			requiredRules = createDefaultRules();
		}
	}

	private List<PasscodeRule> createDefaultRules() {
		List<PasscodeRule> result = new ArrayList<SRPPasscodeRestrictionsManager.PasscodeRule>(1);
		String regex = "[0-9]{" + minLength + "," + maxLength + "}";
		String message = getCaptureFragment().getString(R.string.default_passcode_mismatch_error);
		result.add(new PasscodeRule(regex, message));
		return result;
	}
	
	/**
	 * Fails on the first disallowed regex that matches the whole passcode, with that rule's
	 * message, which may be null. String.matches needs the full input to match, so [0-9]+ rejects
	 * 1234 but not a1234.
	 */
	private ValidationResult checkDisallowed(String input) {
		if (disallowedRules != null) {
			for (PasscodeRule passcodeRule : disallowedRules) {
				try {
					if (input.matches(passcodeRule.regex)) {
						return new ValidationResult(false, passcodeRule.message);
					}
				}
				catch (PatternSyntaxException e) {
					return invalidRegexResult(passcodeRule, e);
				}
			}
		}
		return new ValidationResult(true);
	}
	
	/**
	 * Fails on the first required regex that the whole passcode does not match; with the default
	 * rule, 12345 passes while 123 and 12a4 fail.
	 */
	private ValidationResult checkRequired(String input) {
		if (requiredRules != null) {
			for (PasscodeRule passcodeRule : requiredRules) {
				try {
					if (!input.matches(passcodeRule.regex)) {
						return new ValidationResult(false, passcodeRule.message);
					}
				}
				catch (PatternSyntaxException e) {
					return invalidRegexResult(passcodeRule, e);
				}
			}
		}
		return new ValidationResult(true);
	}
	
	/**
	 * Passes as soon as any allowed regex matches. If none matches, it fails with the message of
	 * the last rule that has one, or else with the generic not-allowed string; a null list means
	 * no restriction.
	 */
	private ValidationResult checkAllowed(String input) {
		String message = getCaptureFragment().getString(R.string.passcode_not_allowed);
		if (allowedRules == null) {
			return new ValidationResult(true);
		}
		else {
			for (PasscodeRule passcodeRule : allowedRules) {
				String msg;
				try {
					if (input.matches(passcodeRule.regex)) {
						return new ValidationResult(true);
					}
					msg = passcodeRule.message;
				}
				catch (PatternSyntaxException e) {
					return invalidRegexResult(passcodeRule, e);
				}
				if (msg != null) {
					message = msg;
				}
			}
			return new ValidationResult(false, message);
		}
	}
	
	/**
	 * Reports only the first shortfall, checked in the order variety, digits, lower case, upper
	 * case, symbols. Each plural string gets the required count both as quantity and as format
	 * argument.
	 */
	private ValidationResult checkCharacterRequirements(String input) {
		PasscodeCounts counts = countCharacterClasses(input);
		String message;
		int varietyCount = countVarieties(counts);
		
		if (varietyCount < requiredVarietyCount) {
			message = getCaptureFragment().getString(R.string.passcode_not_enough_variety);
			return new ValidationResult(false, message);
		}
		if (counts.digitCount < requiredDigitCount) {
			message = getCaptureFragment().getResources().getQuantityString
					(R.plurals.requiredDigits, requiredDigitCount, requiredDigitCount);
			return new ValidationResult(false, message);
		}
		if (counts.lowerCaseCount < requiredLowerCaseCount) {
			message = getCaptureFragment().getResources().getQuantityString
					(R.plurals.requiredLowerCaseChars, requiredLowerCaseCount, requiredLowerCaseCount);
			return new ValidationResult(false, message);
		}
		if (counts.upperCaseCount < requiredUpperCaseCount) {
			message = getCaptureFragment().getResources().getQuantityString
					(R.plurals.requiredUpperCaseChars, requiredUpperCaseCount, requiredUpperCaseCount);
			return new ValidationResult(false, message);
		}
		if (counts.symbolCount < requiredSymbolCount) {
			message = getCaptureFragment().getResources().getQuantityString
					(R.plurals.requiredSymbols, requiredSymbolCount, requiredSymbolCount);
			return new ValidationResult(false, message);
		}
		return new ValidationResult(true);
	}
	
	/**
	 * Each character falls into exactly one class; anything that is not a digit or a cased letter,
	 * spaces included, counts as a symbol.
	 */
	private PasscodeCounts countCharacterClasses(String input) {
		PasscodeCounts counts = new PasscodeCounts();
		for (int j = 0; j < input.length(); j++) {
			char c = input.charAt(j);
			if (Character.isDigit(c)) {
				counts.digitCount++;
			}
			else if (Character.isUpperCase(c)) {
				counts.upperCaseCount++;
			}
			else if (Character.isLowerCase(c)) {
				counts.lowerCaseCount++;
			}
			else {
				counts.symbolCount++;
			}
		}
		return counts;
	}

	@Override
	public void setPasscodeEditTextRestrictions(EditText editText) {
		editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		InputFilter[] FilterArray = new InputFilter[1];
		// setFilters replaces any filters already on the field with this single length cap.
		FilterArray[0] = new InputFilter.LengthFilter(maxInputLength);
		editText.setFilters(FilterArray);

		if ("ALPHANUMERIC".equals(passcodeType)) {
			editText.setRawInputType(InputType.TYPE_CLASS_TEXT
				    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); 
		}
		
	}
	
	@Override
	public IPasscodeRestrictionsManager.PasscodeValidationError validatePasscode(String passcode) {

		// The passcode must be non-null; an empty one gets its own message before any rule runs.
		if (passcode.length() == 0) {
			IPasscodeRestrictionsManager.PasscodeValidationError validationError = new IPasscodeRestrictionsManager.PasscodeValidationError();
			validationError.setMessage(getCaptureFragment().getString(R.string.passcode_empty));
			return validationError;
		}

		ValidationResult result = runAllChecks(passcode);
				
		if (!result.valid) {
			IPasscodeRestrictionsManager.PasscodeValidationError validationError = new IPasscodeRestrictionsManager.PasscodeValidationError();
			// Rule messages may be null, and the generic invalid-passcode string is then used.
			if (result.message != null) {
				validationError.setMessage(result.message);
			}
			else {
				validationError.setMessage(getCaptureFragment().getString(R.string.passcode_invalid));
			}
			return validationError;
		}
				
		return null;
	}

	/**
	 * Reads the extensions baseName.1, baseName.2 and so on, each with an optional name.message,
	 * and stops at the first missing index: if .1 and .3 are set but .2 is not, only .1 is loaded.
	 * Returns dflt when nothing is found; otherwise it marks custom rules as set.
	 */
	private List<PasscodeRule> loadRules(String baseName, List<PasscodeRule> dflt) {
		List<PasscodeRule> result = new ArrayList<PasscodeRule>();
		int i = 0;
		while (true) {
			i++;
			String name = baseName + "." + i;
			String rule = getCaptureFragment().getExtension(name, null);
			if (rule != null) {
				PasscodeRule passcodeRule = new PasscodeRule(rule);
				passcodeRule.message = getCaptureFragment().getExtension(name + ".message", null);
				result.add(passcodeRule);
				continue;
			}
			break;
		}
		if (result.isEmpty()) {
			return dflt;
		}
		customRulesSet = true;
		return result;
	}

	/**
	 * A passcode matching both a disallowed rule and an allowed rule is rejected, because the
	 * disallowed check runs first.
	 */
	private ValidationResult runAllChecks(String passcode) {
		ValidationResult result;
		result = checkDisallowed(passcode);
		if (!result.valid) {
			return result;
		}
		result = checkRequired(passcode);
		if (!result.valid) {
			return result;
		}
		result = checkAllowed(passcode);
		if (!result.valid) {
			return result;
		}
		result = checkCharacterRequirements(passcode);
		if (!result.valid) {
			return result;
		}
		return new ValidationResult(true);
	}

	/**
	 * A malformed regex fails validation instead of throwing; the pattern is logged and shown in
	 * the message.
	 */
	private ValidationResult invalidRegexResult(PasscodeRule passcodeRule, Exception e) {
		Log.e("DAON", "Invalid regex value: " + passcodeRule.regex, e);
		String message = getCaptureFragment().getString(R.string.invalid_regex, passcodeRule.regex);
		return new ValidationResult(false, message);
	}

	/**
	 * Counts the classes present at least once, from 0 to 4: Ab1! gives 4 and 1234 gives 1.
	 */
	private int countVarieties(PasscodeCounts counts) {
		int open = 0;
		if (counts.symbolCount > 0) {
			open++;
		}
		if (counts.upperCaseCount > 0) {
			open++;
		}
		if (counts.lowerCaseCount > 0) {
			open++;
		}
		if (counts.digitCount > 0) {
			open++;
		}
		return open;
	}
	
	private class PasscodeCounts {
		private int digitCount;
		private int symbolCount;
		private int upperCaseCount;
		private int lowerCaseCount;
		
		public PasscodeCounts() {
		}
	}
	
	/**
	 * Outcome of one check; message is null for passes and may also be null for failures.
	 */
	private class ValidationResult {
		boolean valid;
		String message;
		
		public ValidationResult(boolean valid) {
			this.valid = valid;
		}
		
		public ValidationResult(boolean valid, String message) {
			this.valid = valid;
			this.message = message;
		}
	}
	
	/**
	 * A regex with its optional user-facing message.
	 */
	private static class PasscodeRule {
		
		PasscodeRule() {
		}
		
		PasscodeRule(String regex) {
			this.regex = regex;
		}
		
		PasscodeRule(String regex, String message) {
			this.regex = regex;
			this.message = message;
		}
		
		String regex;
		String message;
	}
	
}

package com.qualevik.fido.client.sdk.discovery;

import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;
import com.qualevik.fido.client.sdk.authenticator.RegistrationBinding;
import com.qualevik.fido.client.sdk.model.Authenticator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates the static authenticator metadata.
 */
public class AuthenticatorStore {

	/**
	 * Created eagerly when the class loads, so getInstance only builds a new store if this field
	 * is ever null.
	 */
	private static AuthenticatorStore instance = new AuthenticatorStore();

	/**
	 * Keyed by AAID. Stays null until the first addEntry, and the readers report that state as
	 * null rather than an empty result.
	 */
	private Map<String, AuthenticatorHolder> entries = null;
	
	private AuthenticatorStore() {
	}

	/**
	 * Get instance.
	 * @return The instance.
	 */
	public static AuthenticatorStore getInstance() {
		if (instance == null) {
			synchronized (AuthenticatorStore.class) {
				if (instance == null) {
					instance = new AuthenticatorStore();
				}
			}
		}
		return instance;
	}

	/**
	 * Get authenticators.
	 * @return The authenticators.
	 */
	public Authenticator[] getAuthenticators() {
		// No entries have been added yet.
		if (entries == null) {
			return null;
		}
		Collection<AuthenticatorHolder> authenticators = entries.values();
		Authenticator[] array = new Authenticator[authenticators.size()];
		int i = 0;
		for (AuthenticatorHolder holder : authenticators) {
			// The order follows HashMap iteration, not the order in which entries were added.
			array[i++] = holder.getBinding().getAuthenticatorInfo();
		}
		return array;
	}

	/**
	 * Get registration binding.
	 * @param aaid The AAID.
	 * @return The {@link RegistrationBinding}.
	 */
	public RegistrationBinding getMetadata(String aaid) {
		AuthenticatorHolder entry = getEntry(aaid);
		if (entry == null) {
			return null;
		} else {
			return entry.getBinding();
		}
	}

	/**
	 * Get category.
	 * @param aaid The AAID.
	 * @return The {@link AuthenticatorInfo.AuthenticatorStatus}.
	 */
	public AuthenticatorInfo.AuthenticatorStatus getCategory(String aaid) {
		AuthenticatorHolder entry = getEntry(aaid);
		if (entry == null) {
			return null;
		} else {
			return entry.getInfo().getStatus();
		}
	}
	
	/**
	 * Is the authenticator embedded.
	 * @param aaid The AAID.
	 * @return True if the authenticator is embedded.
	 */
	public boolean isEmbedded(String aaid) {
		AuthenticatorInfo.AuthenticatorStatus category = getCategory(aaid);
		// ADoS counts as embedded too. An unknown AAID gives a null category and therefore false.
		return category == AuthenticatorInfo.AuthenticatorStatus.Embedded ||
				category == AuthenticatorInfo.AuthenticatorStatus.ADoS;
	}

	/**
	 * Is the authenticator embedded.
	 * @param authenticator The authenticator.
	 * @return True if the authenticator is embedded.
	 */
	public boolean isEmbedded(Authenticator authenticator) {
		// A null authenticator throws NullPointerException here.
		return isEmbedded(authenticator.getAaid());
	}

	/**
	 * Get entry.
	 * @param aaid The AAID.
	 * @return The {@link AuthenticatorHolder}.
	 */
	public AuthenticatorHolder getEntry(String aaid) {
		// No entries have been added yet.
		if (entries == null) {
			return null;
		}
		return entries.get(aaid);
	}
	
	/**
	 * Get authenticator.
	 * @param aaid The AAID.
	 * @return The {@link Authenticator}.
	 */
	public Authenticator getAuthenticator(String aaid) {
		AuthenticatorHolder entry = getEntry(aaid);
		if (entry == null) {
			return null;
		} else {
			return entry.getBinding().getAuthenticatorInfo();
		}
	}
	
	/**
	 * Get category.
	 * @param authenticator The authenticator.
	 * @return The {@link com.qualevik.fido.client.sdk.uaf.AuthenticatorInfo.AuthenticatorStatus}.
	 */
	public AuthenticatorInfo.AuthenticatorStatus getCategory(Authenticator authenticator) {
		return getCategory(authenticator.getAaid());
	}
	
	/**
	 * Get entry by category.
	 * @param category The category.
	 * @return The array of {@link AuthenticatorHolder} for the given category.
	 */
	public AuthenticatorHolder[] getEntriesByCategory(AuthenticatorInfo.AuthenticatorStatus category) {
		// No entries have been added yet.
		if (entries == null) {
			return null;
		}
		Collection<AuthenticatorHolder> authenticators = entries.values();
		if (category == null) {
			// A null category returns every entry rather than an empty array.
			return authenticators.toArray(new AuthenticatorHolder[authenticators.size()]);
		} else {
			List<AuthenticatorHolder> list = new ArrayList<>();
			for (AuthenticatorHolder holder: authenticators) {
				if (holder.getInfo().getStatus() == category) {
					list.add(holder);
				}
			}
			return list.toArray(new AuthenticatorHolder[list.size()]);
		}
	}

	/**
	 * Get entry.
	 * @param authenticator The authenticator.
	 * @return The {@link AuthenticatorHolder}.
	 */
	public AuthenticatorHolder getEntry(Authenticator authenticator) {
		return getEntry(authenticator.getAaid());
	}
		
	/**
	 * Add entry.
	 * @param holder The authenticator holder to add.
	 */
	public void addEntry(AuthenticatorHolder holder) {
		if (entries == null) {
			entries = new HashMap<>();
		}
		// The key comes from the binding's authenticator, so adding a holder whose AAID is already
		// stored replaces the earlier holder.
		entries.put(holder.getBinding().getAuthenticatorInfo().getAaid(), holder);
	}	
}

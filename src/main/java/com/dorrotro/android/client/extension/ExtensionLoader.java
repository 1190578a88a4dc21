/*
 * Builds, once per process, the ordered list of extension processors. The list holds five built-in
 * ones, then any classes named in the customExtensions config entry loaded by reflection, and
 * finally MetricsExtProc. ExtensionManager runs processors in list order, so metrics run after
 * every other processor.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;

import com.google.gson.JsonElement;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ExtensionLoader {
	public ArrayList extensions;
	public final Context context;
	public static ExtensionLoader instance;

	public ExtensionLoader(Context context) { this.context = context; }

	/**
	 * The first caller's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized ExtensionLoader getInstance(Context context) {
		if (instance == null)
			instance = new ExtensionLoader(context);
		return instance;
	}

	public List<IExtensionProcessor> loadExtensions() {
		if (extensions == null) {
			extensions = new ArrayList<>();
			extensions.add(new PlayIntegrity(context, null));
			extensions.add(new LocationTracker(context));
			extensions.add(new JailBreakRiskSignal(context));
			extensions.add(new WifiNameExtProc(context));
			extensions.add(new InCallStateTracker(context));

			// Expects a JSON array of fully qualified class names. Each class must implement
			// IExtensionProcessor and have a public constructor taking a Context.
			final JsonElement customExtensions = AppSDKConfig.getInstance(context).get(AppSDKConfig.Key.customExtensions);
			if (customExtensions != null) {
				for (final JsonElement customExt : customExtensions.getAsJsonArray()) {
					final String extName = customExt.getAsString();
					try {
						final IExtensionProcessor ext = Class.forName(extName)
								.asSubclass(IExtensionProcessor.class)
								.getConstructor(Context.class)
								.newInstance(context);
						extensions.add(ext);
					} catch (ClassNotFoundException
							| ClassCastException
							| InvocationTargetException
							| NoSuchMethodException
							| IllegalAccessException
							| InstantiationException e
					) {
						// A class that is missing, of the wrong type, lacking that constructor, or
						// throwing from it is logged and skipped, and loading continues with the
						// next name.
						Logger.e("ExtensionLoader", "Unable to load extension class :" + extName, e);
					}
				}
			}

			extensions.add(new MetricsExtProc(context));
		}

		return extensions;
	}
}

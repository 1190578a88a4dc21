package com.qualevik.fido.client.sdk.manager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The authenticator managers found (embedded, ADoS, ASMs and FIDO clients of other apps), by
 * name.
 */
public class AsmRegistry {

    private static final AsmRegistry instance = new AsmRegistry();

    private final Map<String, AsmDescriptor> descriptors = new LinkedHashMap<String, AsmDescriptor>();

    private AsmRegistry() {
    }

    public static AsmRegistry getInstance() {
        return instance;
    }

    /** A manager registered again under the same name replaces the earlier one. */
    public synchronized void register(AsmDescriptor descriptor) {
        descriptors.put(descriptor.getName(), descriptor);
    }

    public synchronized AsmDescriptor getDescriptor(String name) {
        return descriptors.get(name);
    }

    public synchronized Collection<AsmDescriptor> getDescriptors() {
        return descriptors.values();
    }

    public synchronized void clear() {
        descriptors.clear();
    }
}

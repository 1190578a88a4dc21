/*
 * Picks the payload processor for an authentication-mode identifier and returns a new instance on
 * each call, or null for an unmatched identifier. A null identifier throws NullPointerException
 * from the string switch.
 */
package com.qualevik.sdk.authenticator.srp;

public class ProcessorFactory {

    public static Processor getProcessor(String authenticationMode) {
        Processor processor = null;
        switch (authenticationMode) {
            case "7f9e554e-1898-4d60-804e-e4980c7c6794":
                processor = new PassthroughProcessor();
                break;
            case "c2a5f125-9c4e-48ac-8b39-afe948c0e251":
                processor = new SrpProcessor();
                break;
        }
        return processor;
    }
}

package com.qualevik.fido.client.sdk.core;

/** One of the UAF client operations the SDK runs (initialise, discover, register, ...). */
public interface IUafClientOperation {
}

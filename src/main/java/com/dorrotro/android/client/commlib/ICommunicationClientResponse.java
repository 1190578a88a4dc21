package com.dorrotro.android.client.commlib;

//-----------------------------------------------------------------------
//
//                     ICommunicationClientResponse
//
/// <summary>
/// Interface to receive notifications of the Communication Layer response after async request.
/// </summary>
//-----------------------------------------------------------------------
public interface ICommunicationClientResponse
{
    /// <summary>
    /// Called upon receiving the response for a specific request.
    /// </summary>
    /// <param name="requestID"></param>
    /// <param name="result"></param>
    void onResponse(String requestID, Object result);

    /// <summary>
    /// Called when the request could not be sent or answered.
    /// </summary>
    default void onError(String error) {
    }

    /// <summary>
    /// Called when a pending request is dropped without an answer.
    /// </summary>
    default void onRemoveRequest() {
    }
}

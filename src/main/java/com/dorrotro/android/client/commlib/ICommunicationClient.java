package com.dorrotro.android.client.commlib;

//-----------------------------------------------------------------------
//
//                     ICommunicationClient
//
/// <summary>
/// Communication Client management interface.
/// </summary>
//-----------------------------------------------------------------------
public interface ICommunicationClient
{
    /// <summary>
    /// Sends request to specified service/adapter
    /// </summary>
    /// <param name="serviceName">Service/adapter name</param>
    /// <param name="method">Service method to call</param>
    /// <param name="arg">Argument object to supply with request</param>
    /// <param name="responseCallback">Callback object, which gets notified of the response</param>
    /// <returns>Request ID</returns>
    long sendRequest(String serviceName, String method, Object arg, ICommunicationClientResponse responseCallback);

    /// <summary>
    /// Get the list of deployments for a service name
    /// </summary>
    /// <param name="serviceName">Service name.</param>
    /// <returns>Service deployment List</returns>
    String[] getServiceModuleList(String serviceName);
}

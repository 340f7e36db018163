package fr.ixsator.android_v2.api.services;

/**
 * A screen registered in G (G.addServiceCallBack) to be told by the background services; each
 * service calls the registered objects that implement its own callback interface.
 */
public interface IServiceCallback
{
}

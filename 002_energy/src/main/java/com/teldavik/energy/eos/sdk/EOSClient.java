package com.teldavik.energy.eos.sdk;

import com.teldavik.energy.eos.exception.EOSClientException;

/**
 * Client for CLOUD. Once created, establishes a connection with CLOUD; once shut down,
 * disconnects. This provides all available CLOUD services.
 */
public class EOSClient {

    /**
     * Static, so every client instance shares the same service objects until shutdown resets the
     * data and alarm ones.
     */
    private static IDataService dataService = null;
    private static IAlarmService alarmService = null;
    private static IEventService eventService = null;
    private static IEventV2Service eventV2Service = null;
    private static IAssetService assetService = null;

    /**
     * Create EOS Client. Only one socket is permitted to connect to EOS.
     * Multiple EOS Clients are not permitted.
     * If want to create a new client, shutdown the old one first.
     *
     * @param appKey    appkey
     * @param appSecret appSecret
     * @param url       EOS url
     *
     * @throws EOSClientException if a socket is already open
     */
    public EOSClient(String appKey, String appSecret, String url)
            throws EOSClientException {
        synchronized (EOSClient.class) {
            // Checked before Transport.create so an open connection is never replaced. Throws
            // EOSClientException instead.
            check();
            ProxyManager.INSTANCE.setTransport(Transport.create(appKey, appSecret, url));
        }
    }


    /**
     * Create EOS Client. Only one socket is permitted to connect to EOS.
     * Multiple EOS Clients are not permitted.
     * If want to create a new client, shutdown the old one first.
     *
     * @param appKey          appkey
     * @param appSecrect      appSecrect
     * @param url             EOS url
     * @param retryTimeoutSec in seconds
     *
     * @throws EOSClientException if a socket is already open
     */
    public EOSClient(String appKey, String appSecrect, String url, int retryTimeoutSec)
            throws EOSClientException {
        synchronized (EOSClient.class) {
            check();
            ProxyManager.INSTANCE.setTransport(Transport.create(appKey, appSecrect, url,
                    retryTimeoutSec));
        }
    }

    private void check() throws EOSClientException {
        if (ProxyManager.INSTANCE.transportIsOpen()) {
            throw new EOSClientException("Socket is open. Shutdown the old client first.");
        }
    }

    /**
     * Get data service
     */
    public IDataService getDataService() {
        // Created lazily and reused. Any later client gets the same instance until shutdown nulls
        // it.
        if (dataService == null) {
            dataService = new DataServiceImpl();
        }
        return dataService;
    }

    /**
     * Get alarm service
     */
    public IAlarmService getAlarmService() {
        if (alarmService == null) {
            alarmService = new AlarmServiceImpl();
        }
        return alarmService;
    }

    /**
     * Get event Service
     */
    public IEventService getEventService() {
        if (eventService == null) {
            eventService = new EventServiceImpl();
        }
        return eventService;
    }

    public IEventV2Service getEventV2Service() {
        if (eventV2Service == null) {
            eventV2Service = new EventV2ServiceImpl();
        }
        return eventV2Service;
    }


    public IAssetService getAssetService() {
        if (assetService == null) {
            assetService = new AssetServiceImpl();
        }
        return assetService;
    }

    /**
     * Shutdown EOS Client and socket connection with CLOUD.
     */
    public void shutdown() {
        // Does nothing when no transport is open, so the service instances are kept then.
        if (ProxyManager.INSTANCE.transportIsOpen()) {
            ProxyManager.INSTANCE.closeTransport();
            // Only the data and alarm services are shut down and reset. The event, event V2 and
            // asset instances carry over to the next client.
            if (dataService != null) {
                dataService.shutdown();
                dataService = null;
            }
            if (alarmService != null) {
                alarmService.shutdown();
                alarmService = null;
            }
        }
    }
}

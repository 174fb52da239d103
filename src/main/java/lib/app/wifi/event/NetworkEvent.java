package lib.app.wifi.event;

/**
 * Posted on EventBus when the network is reachable again after the Wi-Fi settings (request 20014).
 */
public class NetworkEvent {
}

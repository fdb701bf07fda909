package com.stealthcopter.networktools.subnet;

/**
 * Stand-in for the network-tools library's device (not served here): one address found on the
 * subnet.
 */
public class Device {
    public String ip;
    public String hostname;
    public String mac;

    public Device(String ip, String hostname, String mac) {
        this.ip = ip;
        this.hostname = hostname;
        this.mac = mac;
    }
}

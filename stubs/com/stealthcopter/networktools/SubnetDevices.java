package com.stealthcopter.networktools;

import com.stealthcopter.networktools.subnet.Device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the network-tools library's subnet scan (not served here): probes each address of
 * the local /24 for reachability and reports those that answer, with the MAC address from the ARP
 * table where it has one (names are not looked up). The system property
 * networktools.localAddress, when set, gives the local address.
 */
public class SubnetDevices {
    private static final int TIMEOUT_MS = 1000;
    private static final int THREADS = 32;

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }

    private final String prefix;

    private SubnetDevices(String localAddress) {
        prefix = localAddress.substring(0, localAddress.lastIndexOf('.') + 1);
    }

    public static SubnetDevices fromLocalAddress() {
        String address = System.getProperty("networktools.localAddress");
        if (address == null) {
            address = localIpv4Address();
        }
        return new SubnetDevices(address);
    }

    private static String localIpv4Address() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("no local IPv4 address");
    }

    /** Returns at once; the probes run on their own threads, and onFinished follows the last. */
    public SubnetDevices findDevices(final OnSubnetDeviceFound listener) {
        final ArrayList<Device> devicesFound = new ArrayList<>();
        final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        for (int i = 1; i < 255; i++) {
            final String ip = prefix + i;
            executor.execute(() -> {
                try {
                    if (InetAddress.getByName(ip).isReachable(TIMEOUT_MS)) {
                        Device device = new Device(ip, null, macOf(ip));
                        synchronized (devicesFound) {
                            devicesFound.add(device);
                        }
                        listener.onDeviceFound(device);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
        executor.shutdown();
        new Thread(() -> {
            try {
                executor.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            listener.onFinished(devicesFound);
        }).start();
        return this;
    }

    private static String macOf(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 3 && fields[0].equals(ip)) {
                    return fields[3];
                }
            }
        } catch (IOException e) {
            // No ARP table to read: the MAC stays unknown.
        }
        return null;
    }
}

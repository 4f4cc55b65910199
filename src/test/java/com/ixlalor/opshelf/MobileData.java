package com.ixlalor.opshelf;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's network statistics service ("netstats"), which Robolectric does not publish: the
 * mobile data each SIM subscriber used, and when. The platform's NetworkStatsManager asks it for a
 * device summary over a time window.
 */
public final class MobileData extends INetworkStatsService.Default {
    private final List<Object[]> mUsage = new ArrayList<>();

    /** Publishes the service; from then on the app's NetworkStatsManager reads its records. */
    public static MobileData install() {
        MobileData service = new MobileData();
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, service);
        return service;
    }

    /** The subscriber (IMSI) used this many bytes at this time (epoch ms). */
    public MobileData used(String subscriberId, long timeMs, long bytes) {
        mUsage.add(new Object[]{subscriberId, timeMs, bytes});
        return this;
    }

    @Override
    public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
        return new INetworkStatsSession.Default() {
            @Override
            public NetworkStats getDeviceSummaryForNetwork(NetworkTemplate template, long start, long end) {
                long bytes = 0;
                for (Object[] use : mUsage) {
                    long time = (Long) use[1];
                    if (template.getMatchRule() == NetworkTemplate.MATCH_MOBILE
                            && template.getSubscriberIds().contains((String) use[0])
                            && time >= start && time <= end) {
                        bytes += (Long) use[2];
                    }
                }
                return new NetworkStats(end, 1).insertEntry("rmnet0", bytes, 1, 0, 0);
            }
        };
    }
}

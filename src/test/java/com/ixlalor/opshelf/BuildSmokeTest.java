package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixlalor.opshelf.util.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build links the resources and runs the first commit's code under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void notificationChannelIsCreated() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationUtil.Companion.createNotificationChannel(context, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel("shelf");
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertEquals("Shelf", context.getString(R.string.app_name));
    }
}

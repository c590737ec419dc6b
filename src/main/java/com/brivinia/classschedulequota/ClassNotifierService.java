package com.brivinia.classschedulequota;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Calendar;

public class ClassNotifierService extends Service {

    /**
     * These values match java.util.Calendar's DAY_OF_WEEK numbering, so the switch cases can be
     * compared directly with c.get(Calendar.DAY_OF_WEEK).
     */
    final int SUNDAY = 1;
    final int MONDAY = 2;
    final int TUESDAY = 3;
    final int WEDNESDAY = 4;
    final int THURSDAY = 5;
    final int FRIDAY = 6;
    final int SATURDAY = 7;
    private String[] classes = new String[10];

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Blank every slot first so the contains() checks in enableNotification never see null in
        // this default array.
        for (int i = 0; i < classes.length; i++)
            classes[i] = "";

        // A boot start only posts the placeholder notification. Any other start replaces the array
        // with the CLASSES extra, posts today's classes and starts the polling thread.
        if (intent != null && intent.hasExtra("ON_BOOT")) {
            if (intent.getBooleanExtra("ON_BOOT", false))
                notifInit();
        } else if (intent != null) {
            classes = intent.getStringArrayExtra("CLASSES");
            enableNotification();
            // Every 60000 ms (one minute), this checks the ENABLE_NOTIF preference and the
            // isLoggedIn flag, and stops the service and itself when either is off. Both default
            // to true when missing.
            Thread notifService = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        SharedPreferences login_cookie = getApplicationContext().getSharedPreferences("appData", Context.MODE_PRIVATE);
                        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("ENABLE_NOTIF", true)) {
                            stopSelf();
                            return;
                        }
                        if (!login_cookie.getBoolean("isLoggedIn", true)) {
                            // On logout, the ongoing notification is removed explicitly because
                            // setOngoing keeps the user from swiping it away.
                            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            nMgr.cancel(18);
                            stopSelf();
                            return;
                        }
                        try {
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            notifService.start();
        }
        // With START_STICKY the system may restart the service with a null intent, so both
        // branches above guard against null.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 18 must match the id used by both notify calls so that this cancel removes the
        // notification they posted.
        nMgr.cancel(18);
        stopSelf();

        super.onDestroy();
    }

    public void enableNotification() {

        String classesToday = "";
        int noOfClassesToday = 0;

        Calendar c = Calendar.getInstance();
        String[] classesInbox = new String[5];

        for (int i = 0; i < classesInbox.length; i++) {
            classesInbox[i] = "";
        }

        int today = c.get(Calendar.DAY_OF_WEEK);
        // A class counts for today when its string contains the weekday's two-letter abbreviation.
        // For example, two entries containing "Mo" on a Monday give "You got 2 classes today."
        for (int i = 0; i < classes.length; i++) {
            switch(today){
                case SUNDAY:
                    classesToday = "Day off!";
                    break;
                case MONDAY:
                    if (classes[i].contains("Mo"))
                        noOfClassesToday++;
                    break;
                case TUESDAY:
                    if (classes[i].contains("Tu"))
                        noOfClassesToday++;
                    break;
                case WEDNESDAY:
                    if (classes[i].contains("We"))
                        noOfClassesToday++;
                    break;
                case THURSDAY:
                    if (classes[i].contains("Th"))
                        noOfClassesToday++;
                    break;
                case FRIDAY:
                    if (classes[i].contains("Fr"))
                        noOfClassesToday++;
                    break;
                case SATURDAY:
                    classesToday = "Day off!";
                    break;
                default:
                    classesToday = "Day off!";
                    break;
            }

            // A weekday with no matching class also reads "Day off!". Saturday and Sunday get that
            // text from the switch.
            if (noOfClassesToday == 0 && today != SATURDAY && today != SUNDAY) {
                classesToday = "Day off!";
            } else {
                if (noOfClassesToday == 1)
                    classesToday = "You got " + noOfClassesToday + " class today.";
                if (noOfClassesToday > 1)
                    classesToday = "You got " + noOfClassesToday + " classes today.";
            }
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentTitle("Your classes today")
                        .setContentText(classesToday);

        // The per-class lines use InboxStyle and are only added from Jelly Bean up. Older versions
        // show just the summary text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (int i = 0; i < classes.length; i++) {
                switch(today){
                    case SUNDAY:
                        inboxStyle.addLine("Day off!");
                        break;
                    case MONDAY:
                        if (classes[i].contains("Mo"))
                            inboxStyle.addLine(classes[i]);
                        break;
                    case TUESDAY:
                        if (classes[i].contains("Tu"))
                            inboxStyle.addLine(classes[i]);
                        break;
                    case WEDNESDAY:
                        if (classes[i].contains("We"))
                            inboxStyle.addLine(classes[i]);
                        break;
                    case THURSDAY:
                        if (classes[i].contains("Th"))
                            inboxStyle.addLine(classes[i]);
                        break;
                    case FRIDAY:
                        if (classes[i].contains("Fr"))
                            inboxStyle.addLine(classes[i]);
                        break;
                    case SATURDAY:
                        inboxStyle.addLine("Day off!");
                        break;
                    default:
                        inboxStyle.addLine("Day off!");
                        break;
                }
                // Stop after the first iteration on weekends so "Day off!" is listed only once.
                if (today == SATURDAY || today == SUNDAY)
                    break;
            }

            // A weekday with no matching classes adds no lines in the loop, so a single "Day off!"
            // line is added here.
            if (classesToday.contentEquals("Day off!") && today != SATURDAY && today != SUNDAY)
                inboxStyle.addLine("Day off!");

            mBuilder.setStyle(inboxStyle);
        }

        // Creates an Intent for the Activity
        Intent resultIntent = new Intent(this, HomeActivity.class);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(HomeActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras instead of creating another.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setOngoing(true);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(18, mBuilder.build());

    }

    /**
     * Posts a prompt under the same id 18, which enableNotification later replaces with today's
     * class list.
     */
    public void notifInit() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentTitle("Your classes today")
                        .setContentText("Tap here to retreive today's classes.");

        // Creates an Intent for the Activity
        Intent resultIntent = new Intent(this, HomeActivity.class);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(HomeActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setOngoing(true);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(18, mBuilder.build());
    }

}

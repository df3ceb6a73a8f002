/*
 * Keeps a stored queue of scheduled notifications and shows each one when it is due. Static
 * helpers add or remove entries by id in two collections kept in step: a TreeSet ordered by
 * PushInfo and a TreeMap from id to entry. After each change they rewrite the whole list to
 * setFile.dat under path. The running service registers a receiver for time broadcasts, and on
 * each one the receiver loads the list if needed, shows the first entry once its time has passed,
 * then reschedules or drops it. path must be set before the first load or write.
 */
package com.privoria.push.demo;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.inappertising.ads.tracking.ModernTracker;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class  DateTimeService  extends Service
{
    /**
     * Null until loadSetFromFile runs; every helper checks it and loads lazily, so the first call
     * in a process reads the file.
     */
    private static Set<PushInfo> pushInfoSet=null;
    /**
     * Holds the same entries as pushInfoSet, keyed by id; both adds check it before touching the
     * set, which keeps ids unique.
     */
    private static  Map<Integer, PushInfo> IDintoObj = null;
    /**
     * Cache directory holding setFile.dat; with the initial empty value the file name would
     * resolve to /setFile.dat, so each entry point assigns it before loading or writing.
     */
    public static String path="";
    public static String PNAME = "jelly.monster.adventure";
    private DateTimePushReceiver DtRec;
    /**
     * An id already present is ignored without updating the stored entry, so moving an id to a new
     * time needs delInfoSet first. Each accepted add rewrites the file.
     */
    public static void addInfoSet(PushInfo pushInfo)
    {
        if(pushInfoSet == null)
            loadSetFromFile();

        if(! IDintoObj.containsKey(pushInfo.id))
        {
            IDintoObj.put(pushInfo.id,pushInfo);
            pushInfoSet.add(pushInfo);
            writeSetInFile(0);
        }
    }

    /**
     * An unknown id changes nothing and skips the write.
     */
    public static void delInfoSet(int id)
    {
        if(pushInfoSet==null)
            loadSetFromFile();
        if(IDintoObj.containsKey(id))
        {
            pushInfoSet.remove(IDintoObj.get(id));
            IDintoObj.remove(id);
            writeSetInFile(0);
        }
    }

    /**
     * retries is how many more times a failed write is tried. Callers here pass 0, so a failed
     * write is not retried.
     */
    private static void writeSetInFile(int retries)
    {
        BufferedWriter fw = null;
        try {

            String fileName =  path + "/setFile.dat";
            try {
                // FileWriter truncates the file, so each call replaces the stored list with the
                // current in-memory contents.
                fw = new BufferedWriter(new FileWriter(fileName));
                StringBuilder strToWrite = new StringBuilder();
                // Layout is a count line, then seven lines per entry in this order, which
                // loadSetFromFile reads back in the same order; a title, description or icon
                // holding a line break would shift every later field.
                strToWrite.append(pushInfoSet.size()).append("\n");
                for(PushInfo temp: pushInfoSet)
                {
                    strToWrite.append(temp.time).append("\n");
                    strToWrite.append(temp.title).append("\n");
                    strToWrite.append(temp.description).append("\n");
                    strToWrite.append(temp.icon).append("\n");
                    strToWrite.append(temp.id).append("\n");
                    strToWrite.append(temp.delay).append("\n");
                    strToWrite.append(temp.countLeft).append("\n");
                }
                fw.write(strToWrite.toString());
            } catch (Exception e) {
                if(retries>0)
                    writeSetInFile(retries-1);
            }
        } finally {
            if (fw!=null)
                try {
                    fw.close();
                }catch(Exception a)
                {
                }
        }
    }

    /**
     * Replaces both collections with fresh empty ones before reading, so a second call discards
     * in-memory changes not yet written. A missing file leaves the list empty.
     */
    private static void loadSetFromFile()
    {
        IDintoObj = new TreeMap<Integer, PushInfo>();
        String fileName =  path + "/setFile.dat";
        File fl=new File(fileName);
        pushInfoSet = new TreeSet<PushInfo>();
        if(fl.exists()) {
            BufferedReader br = null;
            try {
                try {
                    br = new BufferedReader(new FileReader(fileName));

                    // A missing or malformed count throws to the catch below, and so does any bad
                    // field later; in that case entries read before it are kept and the rest are
                    // dropped.
                    int entryCount = Integer.parseInt(br.readLine());

                    for(int i = 0; i < entryCount; i++)
                    {
                        PushInfo temp = new PushInfo();
                        temp.time = Long.parseLong(br.readLine());
                        temp.title = br.readLine();
                        temp.description = br.readLine();
                        temp.icon = br.readLine();
                        temp.id = Integer.parseInt(br.readLine());
                        temp.delay = Long.parseLong(br.readLine());
                        temp.countLeft = Integer.parseInt(br.readLine());
                        // When the file holds an id twice, the first occurrence wins.
                        if(!IDintoObj.containsKey(temp.id)) {
                            IDintoObj.put(temp.id, temp);
                            pushInfoSet.add(temp);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            } finally {
                if (br!=null)
                try {
                    br.close();
                }catch(Exception e)
                {

                }
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // One receiver instance serves all three filters, so the single unregisterReceiver in
        // onDestroy removes them together. ACTION_TIME_TICK arrives once a minute and only to
        // receivers registered in code, so due checks happen about every minute while the service
        // lives.
        DtRec = new DateTimePushReceiver();
        registerReceiver(DtRec, new IntentFilter(
                Intent.ACTION_TIME_TICK));

        registerReceiver(DtRec, new IntentFilter(
                Intent.ACTION_DATE_CHANGED));

        registerReceiver(DtRec, new IntentFilter(
                Intent.ACTION_TIME_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The cache path can only be taken from a Context, so it is read here before the lazy
        // load.
        path = getCacheDir().getPath();
        if(pushInfoSet==null)
            loadSetFromFile();

        // START_STICKY has the system recreate the service after it is killed, whose onCreate
        // registers the receiver again.
        return START_STICKY;
    }
    @Override
    public void onDestroy()
    {
        unregisterReceiver(DtRec);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    /**
     * Static, so it needs no service instance; it sets path from its own context because it works
     * on the shared static list.
     */
    public static class DateTimePushReceiver extends BroadcastReceiver
    {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent)
        {
            System.out.println("Exec Reciever!");

            path = context.getCacheDir().getPath();
            if(pushInfoSet==null)
                loadSetFromFile();

            if(pushInfoSet==null || pushInfoSet.size()<=0)
                return ;

            System.out.println("push Reciever!");

            // Only the first entry in the set's order is examined; if it is not yet due, later
            // entries wait for another tick.
            PushInfo temp = pushInfoSet.iterator().next();

            Date now=new Date();

            // Due once the current time reaches temp.time, both in milliseconds since the epoch.
            if(now.getTime() < temp.time)
                return;

            // Looks up the drawable by the stored icon name in this package; getIdentifier returns
            // 0 when no such resource exists.
            int idIcon = context.getResources().getIdentifier(temp.icon, "drawable", context.getPackageName());

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent resultIntent = new Intent(context, UnityPlayerNativeActivity.class);


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            stackBuilder.addNextIntent(resultIntent);

            Intent intentPush = new Intent("android.intent.OPEN_PUSH_JM");
            // Tapping sends a broadcast with this action rather than opening an activity; request
            // code 0 with FLAG_UPDATE_CURRENT makes every notification here share one
            // PendingIntent.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder mBuilder =
                    new Notification.Builder(context)
                            .setSmallIcon(idIcon)
                            .setContentTitle(temp.title)
                            .setContentText(temp.description);



            mBuilder.setContentIntent(pIntent);

            // Using the entry id as the notification id makes a later showing of the same id
            // replace the earlier one.
            mNotificationManager.notify(temp.id, mBuilder.build());

            Map<String, String> params = new HashMap<String, String>();
            params.put("aff", "whitehouse");
            params.put("pub", "WGaming");
            params.put("app", "match_three");

            ModernTracker.getInstance(context).sendEvent("PUSH_SHOW",params);

            // Removed from both collections before its fields change, since a TreeSet can lose
            // track of an element whose ordering fields change inside it, and addInfoSet below
            // would ignore an id still in the map.
            pushInfoSet.remove(temp);
            IDintoObj.remove(temp.id);

            if(temp.countLeft==1) // уже неоткуда брать
            {
                writeSetInFile(0);
                return;
            }

            // Example: time 1,000,000 with delay 60,000 gives a next showing at 1,060,000 ms.
            temp.time += temp.delay;

            if(temp.countLeft != 0) // 0 == бесконечное количество пушей
                temp.countLeft--;

            // addInfoSet puts the entry back at its new position and also writes the file.
            addInfoSet(temp);
            // переназначение в файле
            return;

        }
    }
}

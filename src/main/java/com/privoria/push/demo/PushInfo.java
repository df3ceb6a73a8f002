package com.privoria.push.demo;

/**
 * One pending push. Entries order by time, earliest first, and by id when two share a time.
 */
public class PushInfo implements Comparable<PushInfo>
{
    public long time;
    public String title;
    public String description;
    public String icon;
    public int id;
    public long delay;
    public int countLeft;

    public PushInfo()
    {
    }

    public PushInfo(long time, int id, String title, String description, String icon, int countLeft, long delay)
    {
        this.time = time;
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.countLeft = countLeft;
        this.delay = delay;
    }

    @Override
    public int compareTo(PushInfo other)
    {
        if(time != other.time)
            return Long.compare(time, other.time);
        return Integer.compare(id, other.id);
    }
}

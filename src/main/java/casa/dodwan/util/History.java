package casa.dodwan.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A <code>History</code> records values with the time they were added. It keeps at most
 * <code>size</code> records; the oldest is dropped first.
 */
public class History<TYPE>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private class Record
    {
        private TYPE value_;
        private long time_;
    }

    private int size_;
    private LinkedList<Record> records_ = new LinkedList<Record>();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public History(int size)
    {
        size_ = size;
    }

    public synchronized void add(TYPE value)
    {
        Record record = new Record();
        record.value_ = value;
        record.time_ = System.currentTimeMillis();
        records_.addLast(record);
        while (records_.size() > size_)
        {
            records_.removeFirst();
        }
    }

    /**
     * @return the time (ms) of the oldest record of value, or -1 if there is none.
     */
    public synchronized long lookupFirst(TYPE value)
    {
        for (Record record : records_)
        {
            if (record.value_.equals(value))
            {
                return record.time_;
            }
        }
        return -1;
    }

    /**
     * @return the time (ms) of the newest record of value, or -1 if there is none.
     */
    public synchronized long lookupLast(TYPE value)
    {
        Iterator<Record> it = records_.descendingIterator();
        while (it.hasNext())
        {
            Record record = it.next();
            if (record.value_.equals(value))
            {
                return record.time_;
            }
        }
        return -1;
    }

    /**
     * Drops the records older than time (ms).
     */
    public synchronized void purgeBefore(long time)
    {
        while (!records_.isEmpty() && records_.getFirst().time_ < time)
        {
            records_.removeFirst();
        }
    }

    @Override
    public synchronized String toString()
    {
        StringBuilder sb = new StringBuilder("History(");
        for (Record record : records_)
        {
            sb.append(" ").append(record.value_).append("@").append(record.time_);
        }
        return sb.append(" )").toString();
    }

}

/*
 * Shows the same rows, columns and click broadcast as BirthdayAdapter under a separate type, and
 * adds no behaviour.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Event rows look and behave like birthday rows, and the events query needs the same columns
 * (EventAdapter.PROJECTION is BirthdayAdapter's), so only the name differs.
 */
public class EventAdapter extends BirthdayAdapter {

    public EventAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }
}

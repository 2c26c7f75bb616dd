/*
 * Binds the rows of a calendar-instances cursor into a RecyclerView. The cursor must have been
 * queried with PROJECTION, because rows are read by column index: onBindViewHolder moves the
 * cursor to the row's position and reads the title, begin time and event id from it, and a tap
 * broadcasts that event id. The adapter neither closes nor replaces the cursor, so its owner keeps
 * it open while the list is shown.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Instances;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.myevents.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows calendar instances, one row per instance with its title and date. A click on a row asks
 * StartActivity, through a local OPEN_EVENT broadcast, to open that event in the calendar app.
 */
public class BirthdayAdapter extends RecyclerView.Adapter<BirthdayAdapter.ViewHolder> {

    /**
     * The fragments read index 3 as the begin time and index 5 (sync_data1) as the birthday mark,
     * which only the sync service's birthday events carry.
     */
    public static final String[] PROJECTION = {Instances._ID, Instances.EVENT_ID, Instances.TITLE,
            Instances.BEGIN, Instances.CALENDAR_ID, Instances.SYNC_DATA1};

    private final Context context;
    private final Cursor cursor;
    /**
     * Medium date style in the default locale; begin times are formatted in the device's time
     * zone.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public BirthdayAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // In PROJECTION, index 2 is TITLE and index 3 is BEGIN, so any reorder of PROJECTION must
        // also be made here.
        cursor.moveToPosition(position);
        holder.title.setText(cursor.getString(2));
        holder.date.setText(dateFormat.format(new Date(cursor.getLong(3))));

        // Read now: the cursor will have moved on by the time the row is clicked.
        long eventId = cursor.getLong(1);
        holder.itemView.setOnClickListener(v -> LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.dm.myevents.action.OPEN_EVENT")
                        .putExtra("com.dm.myevents.extra.EVENT_ID", eventId)));
    }

    @Override
    public int getItemCount() {
        // The row count follows the cursor, so an empty cursor gives an empty list.
        return cursor.getCount();
    }

    /**
     * Looks up the two text views once per inflated row, so rebinding a recycled row only sets
     * text.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title, date;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
        }
    }
}

/*
 * Shows support tickets in a RecyclerView, one card per ticket, inflated from
 * support_message_card. Each bind writes the ticket's created date, subject and unread state into
 * the holder and stores the ticket on it. formatDate turns the API timestamp into a short local
 * date.
 */
package com.lanravo.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.model.SupportTicket;
import com.lanravo.util.ContraUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SupportMessageAdapter extends RecyclerView.Adapter<SupportMessageHolder> {
    /**
     * Held by reference, not copied, so getItemCount and binding read whatever the caller's list
     * holds at that moment.
     */
    List<SupportTicket> items;

    public SupportMessageAdapter(List<SupportTicket> items) {
        this.items = items;
    }

    /**
     * Parses the timestamp in the default time zone, adds that zone's current offset, then prints
     * M/d/yy. For example, 23:30 with a +1 hour offset becomes 00:30 and shows the next day. Text
     * that cannot be parsed is logged and yields an empty string.
     */
    public static String formatDate(String originalDate) {
        final Locale locale = Locale.getDefault();
        final SimpleDateFormat origFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);
        try {
            long now = new Date().getTime();
            int offset = TimeZone.getDefault().getOffset(now);

            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date date = isoFormat.parse(originalDate);
            date = new Date(date.getTime() + offset);
            SimpleDateFormat newFormat = new SimpleDateFormat("M/d/yy", locale);
            return newFormat.format(date);
        } catch (ParseException e) {
            ContraUtils.log("SupportMessageAdapter", "e", e, "Could not parse date");
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SupportMessageHolder holder, int position) {
        SupportTicket item = items.get(position);
        holder.mDate.setText(formatDate(item.getCreated_at()));
        holder.mSubject.setText(item.getSubject());
        holder.supportTicket = item;
        // Both branches are needed because a recycled holder keeps the visibility left by an
        // earlier ticket.
        holder.mUnreadIndicator.setVisibility(item.getHas_unread_comments() ? View.VISIBLE : View.GONE);
    }

    @Override
    public SupportMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_message_card, parent, false);
        return new SupportMessageHolder(view);
    }
}

/*
 * Binds each ticket of the list given at construction to an inflated comment card. The holder
 * looks up its three text views once, and binding only sets their text.
 */
package com.lanravo.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.model.SupportTicket;

import java.util.List;

/**
 * Lists the comments of a support ticket (the server sends them as tickets): date, sender and
 * message of each.
 */
public class SupportMessageDetailsAdapter extends RecyclerView.Adapter<SupportMessageDetailsAdapter.CommentHolder> {
    /**
     * The list is kept by reference, not copied; a null list makes getItemCount throw.
     */
    List<SupportTicket> items;

    public SupportMessageDetailsAdapter(List<SupportTicket> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        SupportTicket item = items.get(position);
        // Dates use the same formatting as the ticket list adapter.
        holder.mDate.setText(SupportMessageAdapter.formatDate(item.getCreated_at()));
        holder.mFrom.setText(item.getFrom());
        holder.mMessage.setText(item.getMessage());
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_message_comment_card, parent, false);
        return new CommentHolder(view);
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        TextView mDate;
        TextView mFrom;
        TextView mMessage;

        CommentHolder(View itemView) {
            super(itemView);
            // The lookups happen once per inflated card, and recycled holders keep these
            // references.
            mDate = itemView.findViewById(R.id.skz_support_comment_date);
            mFrom = itemView.findViewById(R.id.skz_support_comment_from);
            mMessage = itemView.findViewById(R.id.skz_support_comment_message);
        }
    }
}

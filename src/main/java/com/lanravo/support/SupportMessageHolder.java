/*
 * Holds the views of one ticket card and acts as its click listener; when the card is tapped, the
 * bound ticket is passed to a details fragment.
 */
package com.lanravo.support;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.fragment.SupportMessageDetailsFragment;
import com.lanravo.model.SupportTicket;

/**
 * One support ticket card of the list. Tapping it opens the ticket's details.
 */
public class SupportMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView mDate;
    TextView mSubject;
    View mUnreadIndicator;
    /**
     * Nothing in this class assigns the ticket, so a tap does nothing until the binding code sets
     * it.
     */
    SupportTicket supportTicket;

    public SupportMessageHolder(View itemView) {
        super(itemView);
        mDate = itemView.findViewById(R.id.skz_support_message_date);
        mSubject = itemView.findViewById(R.id.skz_support_message_subject);
        mUnreadIndicator = itemView.findViewById(R.id.skz_support_message_unread);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // Navigation runs only when the card's context is itself a LanravoInternalActivity; in any
        // other host the tap is ignored.
        if (supportTicket != null && context instanceof LanravoInternalActivity) {
            ((LanravoInternalActivity) context).navigateTo(SupportMessageDetailsFragment.newInstance(supportTicket));
        }
    }
}

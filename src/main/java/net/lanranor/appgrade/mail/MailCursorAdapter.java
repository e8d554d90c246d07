package net.lanranor.appgrade.mail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;

public class MailCursorAdapter extends CursorAdapter {

    private final SimpleDateFormat mHourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.short_date), Locale.getDefault());
    private final int mListSectionColor = AppgradeApplication.listSectionColor;
    private final int mDisabledColor = AppgradeApplication.disabledColor;

    private final long mUserParticipantId;

    public MailCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        boolean flag = ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug());
        if (flag) {
            mUserParticipantId = User.getParticipantId(AppgradeApplication.getAppEventSlug());
        } else {
            mUserParticipantId = User.getParticipantId();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_entity_mail, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        setImage(viewHolder);
        setContent(viewHolder);
        setParticipantName(viewHolder);
        setDate(viewHolder);
        setReadOrUnread(viewHolder);
    }

    private void setContent(ViewHolder viewHolder) {
        String content = mCursor.getString(mCursor.getColumnIndex("name"));
        if (TextUtils.isEmpty(content)) {
            viewHolder.mContentView.setVisibility(View.GONE);
            return;
        }
        String type = mCursor.getString(mCursor.getColumnIndex("type"));
        if (type.equals("meeting")) {
            content = ResourceManager.getString(R.string.mail_meeting_prefix) + " " + content;
        } else if (type.equals("match")) {
            content = ResourceManager.getString(R.string.mail_match_description, AppgradeApplication.getAppEventSlug());
        }
        viewHolder.mContentView.setVisibility(View.VISIBLE);
        viewHolder.mContentView.setText(content.replaceAll("\\r\\n|\\r|\\n", " "));
        ViewTreeObserver vto = viewHolder.mContentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new MyOnGlobalLayoutListener(viewHolder));
    }

    private void setParticipantName(ViewHolder viewHolder) {
        int recipientCount = mCursor.getInt(mCursor.getColumnIndex("recipient_count")) - 2;
        String suffix = recipientCount > 0 ? " +" + recipientCount : "";
        viewHolder.mParticipantNameView.setText(mCursor.getString(mCursor.getColumnIndex("person_name")) + suffix);
    }

    private void setImage(ViewHolder viewHolder) {
        String type = mCursor.getString(mCursor.getColumnIndex("type"));

        int resource;
        switch(type) {
            case "meeting":
            case "meeting_response":
                resource = R.drawable.inbox_meeting;
                break;
            case "match":
                resource = R.drawable.inbox_match;
                break;
            default:
                resource = R.drawable.inbox_message;
                break;
        }
        viewHolder.mTypeImage.setImageResource(resource);
    }

    static class ViewHolder {

        @Bind(R.id.mail_updated_time)
        TextView mUpdateTimeView;

        @Bind(R.id.mail_name)
        TextView mContentView;

        @Bind(R.id.mail_participant_name)
        TextView mParticipantNameView;

        @Bind(R.id.mail_type_image)
        ImageView mTypeImage;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final ViewHolder mViewHolder;

        public MyOnGlobalLayoutListener(ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onGlobalLayout() {
            mViewHolder.mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mViewHolder.mContentView.setMaxLines(3);
        }
    }

    private void setReadOrUnread(ViewHolder viewHolder) {
        int color;
        Typeface typeface;
        if (!wasRead() && !isSender()) {
            // unread
            color = mListSectionColor;
            typeface = Typeface.DEFAULT_BOLD;
            BitmapUtils.applyColor(viewHolder.mTypeImage, color);
        } else {
            // read
            color = mDisabledColor;
            typeface = Typeface.DEFAULT;
        }
        viewHolder.mParticipantNameView.setTypeface(typeface);
        viewHolder.mContentView.setTypeface(typeface);
        BitmapUtils.applyColor(viewHolder.mTypeImage, color);
    }

    private boolean wasRead() {
        String bookmarkStringValue = mCursor.getString(mCursor.getColumnIndex("bookmark_value"));
        if (!TextUtils.isEmpty(bookmarkStringValue)) {
            long bookmarkValue = Long.parseLong(bookmarkStringValue);
            long updatedAt = mCursor.getLong(mCursor.getColumnIndex("updated_time"));
            return bookmarkValue >= updatedAt;
        }
        return false;
    }

    private boolean isSender() {
        long senderParticipantId = mCursor.getLong(mCursor.getColumnIndex("from_person"));
        return senderParticipantId == mUserParticipantId;
    }

    private void setDate(ViewHolder viewHolder) {
        viewHolder.mUpdateTimeView.setText(mHourFormatter.format(mCursor.getLong(mCursor.getColumnIndex("updated_time")) * 1000L));
    }
}

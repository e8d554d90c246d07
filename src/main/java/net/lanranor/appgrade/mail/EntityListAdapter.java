/*
 * Shows participants as rows with name, company, first category tag, photo and an add-or-checked
 * icon, and lets taps toggle each row's selection. The checked-id and name lists arrive by
 * reference and are edited in place by the click listener, so their owner sees every change.
 * `configureList` swaps only the displayed people, not the selection. After each toggle, the
 * registered ItemClickListener is called with the row position.
 */
package net.lanranor.appgrade.mail;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.R;
import net.lanranor.model.Category;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.PersonCircleImageView;

public class EntityListAdapter extends RecyclerView.Adapter<EntityListAdapter.ViewHolder>
{

    /**
     * Built once and reused for every row: photos are cached in memory and on disk, with
     * placeholders for loading, missing and failed images.
     */
    private final DisplayImageOptions mImageLoaderOptions;
    private ItemClickListener itemClickListener;
    private List<Person> mAllParticipants;
    private List<Long> mCheckedParticipants;
    private List<String> mParticipantsNames;

    public EntityListAdapter(List<Person> person, List<Long> mCheckedParticipants, List<String> mParticipantsNames)
    {
        mAllParticipants = person;
        this.mCheckedParticipants = mCheckedParticipants;
        this.mParticipantsNames = mParticipantsNames;

        Drawable loadingPersonImage = Placeholder.loadingPersonImage();
        Drawable emptyPersonImage = Placeholder.emptyPersonImage();
        mImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(emptyPersonImage)
                .showImageOnLoading(loadingPersonImage)
                .showImageOnFail(emptyPersonImage)
                .build();
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_entity, parent, false);
        return new ViewHolder(v);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.onBindViewHolder(position);
    }

    /**
     * Returns the id of the person shown at that position.
     */
    @Override public long getItemId(int position)
    {
        return mAllParticipants.get(position).getId();
    }

    @Override public int getItemCount()
    {
        return mAllParticipants.size();
    }

    public void setClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    public void configureList(List<Person> allParticipants)
    {
        // Replaces the displayed people and redraws every row; the selection lists stay as they
        // are.
        mAllParticipants = allParticipants;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        @Bind(R.id.tag) TextView mTag;
        @Bind(R.id.name) TextView mName;
        @Bind(R.id.company) TextView mCompany;
        @Bind(R.id.person_picture) PersonCircleImageView mImage;
        @Bind(R.id.add_participant_icon) ColoredImageView mAddParticipanticon;

        private final View mView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            // Binding fills the annotated fields from this row's views before the holder is used.
            ButterKnife.bind(this, itemView);
            mView = itemView;
        }

        public void onBindViewHolder(int position)
        {
            Person person = mAllParticipants.get(position);
            mName.setText(person.getName());
            mCompany.setText(person.getCompanyName());

            List<Category> tagList = person.getCategory();
            // A tag is shown only when the person has at least one category and the first one has
            // a non-empty colour; any other case hides it.
            if (!(tagList.size() <= 0))
            {
                String color = tagList.get(0).getColor();
                if (!TextUtils.isEmpty(color))
                {
                    mTag.setVisibility(View.VISIBLE);
                    mTag.setText(tagList.get(0).getName());
                    GradientDrawable bgShape = (GradientDrawable)mTag.getBackground();
                    // The colour string goes through `Color.parseColor`, which accepts forms such
                    // as "#FF0000" and throws on an unparsable string.
                    bgShape.setColor(Color.parseColor(color));
                }
                else
                {
                    mTag.setVisibility(View.GONE);
                }
            }
            else
            {
                mTag.setVisibility(View.GONE);
            }

            // Selection is decided by looking up the person's id in the shared checked list, so a
            // recycled row shows the right icon.
            boolean isSelected = mCheckedParticipants.contains(person.getId());
            if(isSelected) {
                mAddParticipanticon.setImageResource(R.drawable.icon_check_on);
            } else {
                mAddParticipanticon.setImageResource(R.drawable.icon_add);
            }

            ImageLoader.getInstance().displayImage(person.getPhoto(), mImage, mImageLoaderOptions);
            // A new listener is attached at each bind, capturing this person and the selection
            // state at that moment.
            mView.setOnClickListener(new CellOnClickListener(person.getName(), person.getId(), isSelected, mAddParticipanticon));
        }

        public class CellOnClickListener implements View.OnClickListener
        {
            private final String mPersonName;
            private final long mPersonId;
            private final ColoredImageView mParticipantIcon;

            private boolean mIsSelected;

            public CellOnClickListener(String personName, long personId, boolean isSelected, ColoredImageView participantIcon)
            {
                mPersonName = personName;
                mPersonId = personId;
                mIsSelected = isSelected;
                mParticipantIcon = participantIcon;
            }

            @Override public void onClick(View v)
            {
                if (mIsSelected)
                {
                    mParticipantIcon.setImageResource(R.drawable.icon_add);
                    // `Long.valueOf` makes this remove the matching id rather than the element at
                    // that index; e.g. id 3 would otherwise drop whatever sits at index 3.
                    mCheckedParticipants.remove(Long.valueOf(mPersonId));
                    // Removes the first equal name, so with two people of the same name one entry
                    // goes.
                    mParticipantsNames.remove(mPersonName);
                }
                else
                {
                    mParticipantIcon.setImageResource(R.drawable.icon_check_on);
                    mCheckedParticipants.add(mPersonId);
                    mParticipantsNames.add(mPersonName);
                }
                // Flipping the local flag lets repeated taps on the same bound row toggle back and
                // forth without a rebind.
                mIsSelected = !mIsSelected;

                if (itemClickListener != null)
                {
                    // The position can be -1 when the row is no longer bound to adapter data.
                    itemClickListener.onClick(v, getAdapterPosition());
                }
            }
        }

    }
}

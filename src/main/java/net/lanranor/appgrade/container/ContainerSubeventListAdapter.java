/*
 * Recycler adapter that shows a list of subevents in cell_entity_subevent cards. A card tap is
 * routed the same way as in the container home list: to SubeventManager's access flow when a menu
 * exists for the event's slug, otherwise to the subevent detail screen. updateData swaps the whole
 * list and redraws every row.
 */
package net.lanranor.appgrade.container;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.lanranor.R;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Subevent;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;

public class ContainerSubeventListAdapter extends RecyclerView.Adapter<SubeventViewHolder> {

    private List<Subevent> mSubeventList;
    private BaseActivity mBaseActivity;

    public ContainerSubeventListAdapter(List<Subevent> subeventList, BaseActivity baseActivity) {
        mSubeventList = subeventList;
        mBaseActivity = baseActivity;
    }

    @Override
    public SubeventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.cell_entity_subevent, parent, false);
        return new SubeventViewHolder(mBaseActivity, view);
    }

    @Override
    public void onBindViewHolder(final SubeventViewHolder holder, int position) {
        final Subevent subevent = mSubeventList.get(position);
        // A new listener is set on every bind, replacing the one a recycled holder had from its
        // previous position.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())) {
                    SubeventManager.Companion.init(subevent,mBaseActivity).access();
                } else {
                    openSubeventDetail(subevent.getId());
                }
            }
        });
        holder.setSubevent(subevent);
    }

    @Override
    public int getItemCount() {
        return mSubeventList.size();
    }

    /**
     * Hides the keyboard before leaving for the detail screen of the subevent with this id.
     */
    private void openSubeventDetail(long id) {
        KeyboardResources.hideKeyboard(mBaseActivity);
        NavigationManager.INSTANCE.open(mBaseActivity, "subevent", id);
    }

    public void updateData(List<Subevent> subeventList) {
        // notifyDataSetChanged redraws all rows, since the new list may differ in size and order.
        mSubeventList = subeventList;
        notifyDataSetChanged();
    }
}

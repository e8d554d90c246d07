/*
 * Butter Knife binder: on bind it finds the required recycler_view in the source and assigns it to
 * the fragment's mRecyclerList; on unbind it sets that field back to null.
 */
package net.lanranor.appgrade.question;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class QuestionOnGoingFragment$$ViewBinder<T extends QuestionOnGoingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerList'");
    target.mRecyclerList = finder.castView(view, R.id.recycler_view, "field 'mRecyclerList'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerList = null;
  }
}

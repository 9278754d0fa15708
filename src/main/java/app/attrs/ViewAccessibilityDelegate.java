/*
 * Customizes accessibility events, node info and actions for several kinds of views. The int kind
 * picks which branch runs and what target is cast to: 0 an EntryListener, 1 a
 * MaterialButtonToggleGroup, 2 an s_2, 3 a CheckableImageButton, 4 a NavigationMenuItemView, and 5
 * a ViewPager. Each override first lets the base class or platformDelegate fill in the defaults,
 * then adjusts them from the target's state. onInitializeNode treats every kind above 4 as a
 * pager, and a kind whose target has another class fails at the first cast.
 */
package app.attrs;

import app.accessibility.AccessibilityDelegateBase;
import app.core.RecordLock;
import app.node.AccessibilityNode;
import app.pager.PageSource;
import app.tasks.EntryListener;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.s_2;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

public final class ViewAccessibilityDelegate extends AccessibilityDelegateBase {
    /**
     * Selects the branch taken in every override and stays fixed for the delegate's life.
     */
    public final int kind;
    /**
     * Object each branch reads state from; its required class depends on kind.
     */
    public final Object target;

    public ViewAccessibilityDelegate(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public RecordLock getNodeProvider(View view) {
        // Only kind 0 supplies its own provider, which is the target itself and so must be an
        // EntryListener; other kinds defer to the base.
        switch (this.kind) {
            case 0:
                return (EntryListener) this.target;
            default:
                return super.getNodeProvider(view);
        }
    }

    @Override
    public void onInitializeEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.kind) {
            case 0:
                super.onInitializeEvent(view, accessibilityEvent);
                // Reports the host view's runtime class name in place of whatever the base set.
                accessibilityEvent.setClassName(view.getClass().getName());
                return;
            case 3:
                super.onInitializeEvent(view, accessibilityEvent);
                // Uses the button's l field as the checked state, the same field onInitializeNode
                // reports for kind 3.
                accessibilityEvent.setChecked(((CheckableImageButton) this.target).l);
                return;
            case 5:
                super.onInitializeEvent(view, accessibilityEvent);
                accessibilityEvent.setClassName(ViewPager.class.getName());
                ViewPager viewPager = (ViewPager) this.target;
                PageSource adapter = viewPager.m;
                // A pager is scrollable only when it has an adapter with more than one page; a
                // null adapter or a single page gives false.
                accessibilityEvent.setScrollable(adapter != null && adapter.getCount() > 1);
                // Only events of type 4096 get the item range, and only when an adapter is
                // present. From and to are both the current index n, so a five-page pager on page
                // 2 reports count 5 with range 2 to 2.
                if (accessibilityEvent.getEventType() == 4096 && (adapter = viewPager.m) != null) {
                    accessibilityEvent.setItemCount(adapter.getCount());
                    accessibilityEvent.setFromIndex(viewPager.n);
                    accessibilityEvent.setToIndex(viewPager.n);
                    return;
                }
                return;
            default:
                super.onInitializeEvent(view, accessibilityEvent);
                return;
        }
    }

    @Override
    public final void onInitializeNode(View view, AccessibilityNode node) {
        Object target = this.target;
        View.AccessibilityDelegate AccessibilityDelegate = platformDelegate;
        int i = 0;
        switch (this.kind) {
            case 0:
                // Kind 0 fills the node through the platform delegate directly, then replaces the
                // class name with the view's own.
                AccessibilityDelegate.onInitializeAccessibilityNodeInfo(view, node.info);
                node.setClassName(view.getClass().getName());
                return;
            case 1:
                AccessibilityNodeInfo accessibilityNodeInfo = node.info;
                AccessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                int groupConstant = MaterialButtonToggleGroup.s;
                // Position of the button among the counted buttons of the group, -1 if not found.
                int itemIndex = -1;
                // Walks the group's children in order, counting MaterialButtons that pass group.c,
                // until it reaches this view. For example, children [button passing c, plain view,
                // button failing c, this view] give index 1. A view that is not a MaterialButton
                // skips the walk and keeps -1.
                MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) target;
                if (view instanceof MaterialButton) {
                    int visibleIndex = 0;
                    while (i < group.getChildCount()) {
                        View childAt = group.getChildAt(i);
                        if (childAt == view) {
                            itemIndex = visibleIndex;
                            break;
                        }
                        if ((childAt instanceof MaterialButton) && group.c(i)) {
                            visibleIndex++;
                        }
                        i++;
                    }
                }
                // Places the button in a single row: row 0 with span 1, column itemIndex with span
                // 1, not a heading, and selected according to the button's w field.
                accessibilityNodeInfo.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(0, 1, itemIndex, 1, false, ((MaterialButton) view).w));
                return;
            case 2:
                AccessibilityDelegate.onInitializeAccessibilityNodeInfo(view, node.info);
                s_2 picker = (s_2) target;
                // The hint resource depends on whether t0 has visibility 0, and the chosen id is
                // resolved through picker.h.
                node.setHint(picker.h(picker.t0.getVisibility() == 0 ? 2131886505 : 2131886503));
                return;
            case 3:
                AccessibilityNodeInfo accessibilityNodeInfo2 = node.info;
                AccessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo2);
                CheckableImageButton checkableImageButton = (CheckableImageButton) target;
                // Checkable and checked come from the button's m and l fields respectively.
                accessibilityNodeInfo2.setCheckable(checkableImageButton.m);
                accessibilityNodeInfo2.setChecked(checkableImageButton.l);
                return;
            case 4:
                AccessibilityNodeInfo accessibilityNodeInfo3 = node.info;
                AccessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo3);
                // Only checkability is set here, taken from the item view's F field.
                accessibilityNodeInfo3.setCheckable(((NavigationMenuItemView) target).F);
                return;
            default:
                AccessibilityNodeInfo accessibilityNodeInfo4 = node.info;
                AccessibilityDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo4);
                // Every kind not handled above, 5 included, lands here and is described as a
                // pager.
                node.setClassName(ViewPager.class.getName());
                ViewPager viewPager = (ViewPager) target;
                PageSource adapter = viewPager.m;
                // i still holds 0 at this point and is reused as a flag; it becomes 1 only when an
                // adapter has more than one page.
                if (adapter != null && adapter.getCount() > 1) {
                    i = 1;
                }
                accessibilityNodeInfo4.setScrollable(i != 0);
                // Each direction's action is added on its own test, so a pager on a middle page
                // offers both 4096 and 8192, while one on its first page offers only 4096.
                if (viewPager.canScrollHorizontally(1)) {
                    node.addAction(4096);
                }
                if (viewPager.canScrollHorizontally(-1)) {
                    node.addAction(8192);
                    return;
                }
                return;
        }
    }

    @Override
    public boolean performAction(View view, int i, Bundle bundle) {
        switch (this.kind) {
            case 5:
                // The base handler gets the first chance, and only actions it declines fall
                // through to paging.
                if (super.performAction(view, i, bundle)) {
                    return true;
                }
                ViewPager viewPager = (ViewPager) this.target;
                // 4096 moves one page forward and 8192 one page back, each only when the pager can
                // scroll that way; any other action, or a blocked direction, returns false. For
                // example, n = 3 with 8192 sets item 2.
                if (i != 4096 || !viewPager.canScrollHorizontally(1)) {
                    if (i != 8192 || !viewPager.canScrollHorizontally(-1)) {
                        return false;
                    }
                    viewPager.setCurrentItem(viewPager.n - 1);
                    return true;
                }
                int nextItem = viewPager.n + 1;
                viewPager.setCurrentItem(nextItem);
                return true;
            default:
                return super.performAction(view, i, bundle);
        }
    }
}

/*
 * Adapter for a grid of every name in IconMap.ICON_NAMES, with each image queued on
 * StatisticsLoader instead of being loaded in getView. Each cell's ImageView tag holds the
 * resource id it currently wants. That tag lets reused cells skip reloading and lets
 * IconLoadCallback drop results for a cell rebound since. A circle marks icons whose Size height
 * equals the highlight version, when highlighting is on.
 */
package app.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.backup2.IconMap;
import app.backup2.Size;

import com.rk.meldaro.R;
import com.rk.meldaro.widget.CircleView;
import com.rk.meldaro.widget.statistics.StatisticsLoader;

import java.lang.ref.WeakReference;

public final class IconGridAdapter extends BaseAdapter
{
	
    public final LayoutInflater inflater;
	public final boolean highlight;
	public final int highlightVersion;
	
	public IconGridAdapter(int version, Context context, boolean highlight)
	{
		super();
		inflater				= LayoutInflater.from(context);
		this.highlight			= highlight;
		this.highlightVersion	= version;
	}

    @Override
    public final int getCount()
    {
        return IconMap.ICON_NAMES.size();
    }

    @Override
    public final Object getItem(int index)
    {
        return IconMap.ICON_NAMES.get(index);
    }

    @Override
    public final long getItemId(int index)
    {
        return index;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent)
    {

        IconViewHolder holder;
        // Cells reuse an IconViewHolder stored as the view's tag, so findViewById runs only for
        // new cells.
        if (view == null) {
            view        						= inflater.inflate(R.layout.icon_selection_item, parent, false);

            holder								= new IconViewHolder();
            holder.icon             			= (ImageView) view.findViewById(R.id.c_icon);
            holder.colorCircle        			= (CircleView) view.findViewById(R.id.c_circle);
            
            view.setTag(holder);
        } else {
            holder  							= (IconViewHolder) view.getTag();
        }
        
        ImageView icon                          = holder.icon;
        CircleView circleView                   = holder.colorCircle;
        String     name                 		= (String) IconMap.ICON_NAMES.get(index);
        Size iconProperties  					= IconMap.getIcon(name);
        
        if (iconProperties != null ) {
        	Object cTag                  = icon.getTag();
            // Size.width is the drawable resource id. A reused cell already tagged with it keeps
            // its image. Otherwise the cell is hidden, retagged and a load queued, for example
            // when a cell that showed one icon is rebound to another.
            if (cTag == null || ((Integer) cTag) != iconProperties.width) {
                    icon.setVisibility(View.INVISIBLE);
                    icon.setTag(iconProperties.width);
                    StatisticsLoader loader     = StatisticsLoader.INSTANCE;
                    IconLoadCallback callback   = new IconLoadCallback();
                    callback.iconRes            = iconProperties.width;
                    callback.viewRef            = new WeakReference<ImageView>(icon);

                    loader.enqueue(callback);
            }
      }
        // Both the flag and a matching height are needed; every other cell hides its circle, so a
        // recycled cell loses a stale mark.
        if (highlight && highlightVersion == iconProperties.height) {
            circleView.setVisibility(View.VISIBLE);
            circleView.setColor(-1070352923);
        }                      
        else {
            circleView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

}

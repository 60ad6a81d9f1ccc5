/*
 * Each call to getView fills a type_item view from the TypeItem at that position. The selected
 * flag is read from the item on every bind, so after isSelected changes, the colours follow only
 * when the views are bound again. The ids are simply the positions.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdania.locationdemonative.R;

import java.util.ArrayList;

import models.TypeItem;

/**
 * Binds the place types to the type row: icon and name, with the selected type in its own
 * colours.
 */
public class TypeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<TypeItem> items;

    public TypeAdapter(Context context, ArrayList<TypeItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TypeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView may hold an earlier item's view, so the icon, text, text colour and
        // background are all set on every call. Setting the colours in only one case would carry
        // an earlier selection's look over.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.type_item, parent, false);
        TypeItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.type_icon)).setImageResource(item.getIcon());
        TextView name = view.findViewById(R.id.type_name);
        name.setText(item.getName());
        // With a null theme, getColor reads the plain colour resource. Both colours switch on the
        // same flag, so a selected item gets type_selected_text on type_selected_background.
        name.setTextColor(context.getResources().getColor(item.isSelected() ? R.color.type_selected_text : R.color.type_text, null));
        view.setBackgroundResource(item.isSelected() ? R.color.type_selected_background : R.color.type_background);
        return view;
    }
}

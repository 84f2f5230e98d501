/*
 * Adapter that fills a grid with images loaded from file paths, each scaled to fit its cell and
 * center-cropped by Picasso. A static delete mode, shared by every adapter instance, switches
 * cells to checkbox-style marks. Those marks come from the checkedPositions list, which callers
 * edit through setSelected and removeSelected. Outside delete mode, paths containing "uploaded"
 * show a warning mark instead.
 */
package com.obroto.proofy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends ArrayAdapter {

    private List<String> filepath;
    private Activity activity;
    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    List<Integer> checkedPositions;
    static boolean deleteMode = false;

    public GridViewAdapter(Activity activity, List fpath) {
        // No backing list is passed to the superclass, so the count comes from the getCount
        // override that reads filepath.
        super(activity, android.R.layout.simple_list_item_1);
        this.activity = activity;
        filepath = fpath;
        inflater = (LayoutInflater) this.activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedPositions = new ArrayList<Integer>();
    }

    public int getCount() {
        return filepath.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the path string.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view is reused as is, so every overlay's visibility must be set again below
        // to clear state left from another position.
        if (convertView == null)
            vi = inflater.inflate(R.layout.gridview_item, null);
        ImageView image = (ImageView) vi.findViewById(R.id.picture);
        ImageView empty_thick = (ImageView) vi.findViewById(R.id.empty_thick);
        ImageView warning_thick = (ImageView) vi.findViewById(R.id.warning_item);
        ImageView thick = (ImageView) vi.findViewById(R.id.thick_item);
        // The last path is left out of delete mode, so it keeps the normal view. With 5 paths,
        // positions 0 to 3 show selection marks and position 4 does not.
        if (deleteMode && position < (filepath.size() - 1)) {
            empty_thick.setVisibility(View.VISIBLE);
            warning_thick.setVisibility(View.GONE);
            if (isSelected(position)) {
                thick.setVisibility(View.VISIBLE);
            } else {
                thick.setVisibility(View.GONE);
            }
        } else {
            empty_thick.setVisibility(View.GONE);
            thick.setVisibility(View.GONE);
            if (filepath.get(position).contains("uploaded")) {
                warning_thick.setVisibility(View.VISIBLE);
            } else {
                warning_thick.setVisibility(View.GONE);
            }
        }
        
        Picasso.with(activity)
                .load("file://" + filepath.get(position))
                .fit()
                .centerCrop()
                .into(image);
        

        return vi;
    }

    public boolean isEnabled(int position) {
        // Empty path entries make their cell non-clickable.
        return !filepath.get(position).equals("");
    }

    public static void setDeleteMode(boolean deleteMode) {
        GridViewAdapter.deleteMode = deleteMode;
    }

    public void setSelected(int pos) {
        // Duplicates are allowed, so a position added twice stays selected after one removal.
        checkedPositions.add(pos);
    }
    
    /**
     * The Integer parameter makes List.remove(Object) drop the matching value; an int argument
     * would call remove(int) and drop by index instead.
     */
    public void removeSelected(Integer pos) {
        checkedPositions.remove(pos);
    }

    public boolean isSelected(int position) {
        return checkedPositions.contains(position);
    }

    public List<Integer> getCheckedPositions() {
        // Returns the live list, so changes made by callers affect isSelected.
        return checkedPositions;
    }

}

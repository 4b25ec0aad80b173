/*
 * Shows category names from names, which is index-aligned with ids. A row tap filters
 * MainActivity's subcategory lists down to the tapped category. It then starts SubCatActivity with
 * the filtered names, ids and tags as parallel extras, together with the category's own name and
 * id.
 */
package com.galdetec.auto999liker;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Category names; a tap opens SubCatActivity with that category's subcategories. */
public class RecyclerViewAdapterCategories extends RecyclerView.Adapter<RecyclerViewAdapterCategories.ViewHolder> {

    Context context;
    List<String> names;
    List<String> ids;

    public RecyclerViewAdapterCategories(Context context, List<String> names, List<String> ids) {
        this.context = context;
        this.names = names;
        this.ids = ids;
    }

    /**
     * Swaps both lists and redraws every row; the two lists must keep the same length and order.
     */
    public void animateTo(List<String> names, List<String> ids) {
        this.names = names;
        this.ids = ids;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        // The count comes from names, so ids must have at least as many entries.
        return names.size();
    }

    void openCategory(int position) {
        // The cast requires the adapter to be built with a MainActivity context; any other context
        // throws ClassCastException on tap.
        MainActivity mainActivity = (MainActivity) context;
        String categoryId = ids.get(position);
        ArrayList<String> subcategoriesNames = new ArrayList<String>();
        ArrayList<String> subcategoriesIds = new ArrayList<String>();
        ArrayList<String> subcategoriesTags = new ArrayList<String>();
        List<String> subcategoriesCategories = MainActivity.getArraySubCatCategories();
        // Walks every subcategory and keeps those whose category id matches. With categories "1",
        // "2", "1" and id "1", indices 0 and 2 are kept, in that order.
        for (int k = 0; k < subcategoriesCategories.size(); k++) {
            if (subcategoriesCategories.get(k).equals(categoryId)) {
                // Reads index k from each of the three aligned lists, so each must be at least as
                // long as the categories list.
                subcategoriesNames.add(mainActivity.getArraySubCatNames().get(k));
                subcategoriesIds.add(mainActivity.getArraySubCatIds().get(k));
                subcategoriesTags.add(mainActivity.getArraySubCatTags().get(k));
            }
        }
        Intent intent = new Intent(context, SubCatActivity.class);
        intent.putExtra("category_name", names.get(position));
        intent.putExtra("category_id", categoryId);
        // Entry i of each of the three lists describes one subcategory; the receiver must read
        // them together.
        intent.putStringArrayListExtra("subcategoriesNames", subcategoriesNames);
        intent.putStringArrayListExtra("subcategoriesIds", subcategoriesIds);
        intent.putStringArrayListExtra("subcategoriesTags", subcategoriesTags);
        context.startActivity(intent);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reflects the row's current place after any change to the
                    // list.
                    openCategory(getAdapterPosition());
                }
            });
        }
    }
}

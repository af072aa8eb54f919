/*
 * Lists languages with single selection: the chosen position is kept in the adapter, not in the
 * recycled row views, so it survives scrolling and rebinds. A tap moves the selection, publishes
 * that language's code through a static field and rebinds the old and the new row.
 */
package com.evtavia.classicalrealtabla;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The language rows: icon and name. A tap selects that row, shows it selected and sets
 * BaseActivity.selectedLanguageCode to its code.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {
    private final List<Activity_Choose_Language.LanguageItem> languages;
    /**
     * NO_POSITION until the first tap, so no row starts out selected.
     */
    private int selected = RecyclerView.NO_POSITION;

    public LanguageAdapter(List<Activity_Choose_Language.LanguageItem> languages) {
        this.languages = languages;
    }

    class LanguageHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        LanguageHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.lang_icon);
            name = view.findViewById(R.id.lang_name);
            view.setOnClickListener(v -> {
                int previous = selected;
                selected = getAdapterPosition();
                BaseActivity.selectedLanguageCode = languages.get(selected).getCode();
                // The previous row must be rebound too, or it would keep its selected look.
                notifyItemChanged(previous);
                notifyItemChanged(selected);
            });
        }
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        Activity_Choose_Language.LanguageItem language = languages.get(position);
        holder.icon.setImageResource(language.getIconRes());
        holder.name.setText(language.getName());
        // Sets the view's selected state, which a state-list drawable in the row layout can use to
        // mark the choice.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}

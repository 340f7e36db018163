/*
 * Lists the proximity map layers as rows, each with an icon, a title and a toggle bound to that
 * layer's boolean setting. Each setting defaults to true when it has never been saved. Switching a
 * toggle saves the new value under the key of the layer shown at that row's current position.
 */
package fr.ixsator.android_v2.itinisere.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.settings.SettingsMapProximityActivity;
import fr.ixsator.android_v2.map.ProximityLayerType;
import fr.ixsator.android_v2.settings.SettingsManager;

import java.util.List;

public class SettingsMapProximityAdapter extends RecyclerView.Adapter<SettingsMapProximityAdapter.ViewHolder>{
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * This field is static, so every instance shares one list and each new adapter overwrites it.
	 */
	private static List<ProximityLayerType> dataList;
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView settingIcon;
        TextView settingTitle;
        CompoundButton settingValue;
		
                
        public ViewHolder(View itemView) {
            super(itemView);
            
            itemView.setClickable(false);
            
            settingIcon = (ImageView)itemView.findViewById(R.id.setting_icon);
            settingTitle = (TextView)itemView.findViewById(R.id.setting_item);
            // A Switch or a CheckBox is chosen from the activity's static flag; both are
            // CompoundButtons, so binding treats them the same.
            settingValue = SettingsMapProximityActivity.isRecentSDKVersion ? (Switch)itemView.findViewById(R.id.switchComponent) : (CheckBox)itemView.findViewById(R.id.checkComponent);
        }
	}
	
	public SettingsMapProximityAdapter(Context context, List<ProximityLayerType> data) {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataList = data;
		this.context = context;
    }
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.setting_map_proximity_listview_switch_item, parent,false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		ProximityLayerType item = dataList.get(position);
		
		final int settingIconResId = item.getPic(); 
		final String settingKey = item.getSettingKey(); 
		
		holder.settingIcon.setImageDrawable(context.getResources().getDrawable(settingIconResId));
		holder.settingTitle.setText(context.getResources().getString(item.getTitle()));
		holder.settingValue.setVisibility(View.VISIBLE);
		
		// An unsaved setting shows as checked, because the default is true.
		holder.settingValue.setChecked(SettingsManager.getBoolean(context, settingKey, true));
		
		holder.settingValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				// The key is looked up from the holder's current layout position at toggle time,
				// not from the position captured when the row was bound.
				SettingsManager.saveBoolean(view.getContext(), dataList.get(holder.getLayoutPosition()).getSettingKey(), isChecked);
			}
	    });
	}

	@Override
	public int getItemCount() {
		// The count comes from the shared static list.
		return dataList.size();
	}
}

package fr.ixsator.android_v2.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import fr.ixsator.android_v2.settings.SettingsManager;

/**
 * CheckBox bound to a boolean setting: once its key is set, every state it is given (by the user
 * or by setChecked, changed or not) is saved under that key, so a default set on a first visit is
 * stored too. A listener set by the screen is still called on a change.
 */
public class CheckBoxSetting extends CheckBox {

	private String settingKey = null;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = null;

	public CheckBoxSetting(Context context) {
		super(context);
		init();
	}

	public CheckBoxSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckBoxSetting(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onCheckedChangeListener != null) {
					onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (settingKey != null) {
			SettingsManager.saveBoolean(getContext(), settingKey, checked);
		}
	}

	public void setSettingKey(String settingKey) {
		this.settingKey = settingKey;
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}
}

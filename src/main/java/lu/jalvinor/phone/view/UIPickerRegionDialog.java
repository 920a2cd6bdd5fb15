/*
 * Builder.create() inflates the picker layout and wires both buttons. It disables the done button
 * and posts to /region/getRegions. The answer fills regions and the NumberPicker later, possibly
 * after the dialog is already on screen. getMessage() reads the picker's current value as an index
 * into regions. It therefore only returns data after create() has run and the load has succeeded.
 * Picker and region list are kept on the Builder, not on the dialog.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.RegionBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that picks a region from /region/getRegions. The negative button ("完成") is enabled once
 * the regions have loaded; getMessage() then gives the picked "city_id" and "city_name".
 */
public class UIPickerRegionDialog {

    public static class Builder {
        private Context context;
        private String title;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener pListener, nListener;
        private NumberPicker picker;
        /**
         * Regions are filled in server order, so index i matches picker value i.
         */
        private List<RegionBean> regions = new ArrayList<RegionBean>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            pListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            nListener = listener;
            return this;
        }

        /**
         * The map stays empty until regions load. With regions A (id 5) and B (id 9) and picker
         * value 1, it gives city_id "9" and B's name.
         */
        public Map<String, String> getMessage() {
            Map<String, String> map = new HashMap<String, String>();
            if (!regions.isEmpty()) {
                // Regions are only filled from create(), so a non-empty list means picker is
                // already set.
                RegionBean region = regions.get(picker.getValue());
                map.put("city_id", region.getId() + "");
                map.put("city_name", region.getName());
            }
            return map;
        }

        public UIDialog create() {
            final UIDialog dialog = new UIDialog(context, R.style.Dialog);
            View layout = View.inflate(context, R.layout.view_picker_region_dialog, null);
            ((TextView) layout.findViewById(R.id.title_tv)).setText(title);
            picker = (NumberPicker) layout.findViewById(R.id.region_picker);
            // This keeps the picker's text field from taking focus, so values are chosen by
            // scrolling and not typed.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText, pListener,
                    DialogInterface.BUTTON_POSITIVE);
            final Button done = (Button) layout.findViewById(R.id.negativeButton);
            setButton(dialog, done, negativeText, nListener, DialogInterface.BUTTON_NEGATIVE);
            // Done stays disabled until regions arrive, so it cannot be pressed while the picker
            // is empty.
            done.setEnabled(false);
            new YLRequest(context) {
                @Override
                public void onFinish(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any other code leaves the picker empty and done disabled.
                        if (jsonObject.getInt("code") == 1) {
                            JSONArray array = jsonObject.getJSONArray("result");
                            String[] names = new String[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                RegionBean region = new RegionBean();
                                region.setId(array.getJSONObject(i).getInt("id"));
                                region.setName(array.getJSONObject(i).getString("name"));
                                // regions and names are filled in the same pass, which keeps their
                                // indexes aligned.
                                regions.add(region);
                                names[i] = region.getName();
                            }
                            // If the server returns no regions, the picker stays empty and done
                            // stays disabled.
                            if (names.length > 0) {
                                // The names go in while the range is still the default; the range
                                // then grows to match, so 3 names give 0..2.
                                picker.setDisplayedValues(names);
                                picker.setMinValue(0);
                                picker.setMaxValue(names.length - 1);
                                done.setEnabled(true);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is only logged. The picker is left unchanged and done
                        // stays disabled.
                        e.printStackTrace();
                    }
                }
            }.postNoDialog("/region/getRegions", new HashMap<String, String>());
            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(final UIDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Unlike UIDialog, this never hides a button, even when its text is null.
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener just closes the dialog; otherwise the listener decides
                    // whether to dismiss.
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}

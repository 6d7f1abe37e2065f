/*
 * Lets the user style one piece of text and returns it to the caller as a PNG image. onCreate
 * binds the views, fills the font and color lists from resource arrays, and connects every button,
 * gallery, seek bar and the check box to the listener fields. Those listeners all edit one
 * TextView through shared state: the typeface and fontStyle, the two gradient colors, the shadow
 * color, offset and radius, and the text size. Text and font style are changed in modal dialogs,
 * and each one calls dismissDialog first so only one dialog is held at a time. Done or OK draws
 * the text layout into a file and returns its path as the "text_path" extra, while Cancel returns
 * RESULT_CANCELED.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.adapter.ColorAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.FontAdapter;
import com.Norrilor.Estear.Photo.Editor.app.model.NamedOption;
import com.Norrilor.Estear.Photo.Editor.app.model.LabelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TextActivity extends AdBaseActivity {

	TextView textView;
	Button okButton;
	ImageView doneButton, cancelButton, inputButton, fontButton, textColorButton, textStyleButton, singleColorButton,
			singleColorSelected, multiColorButton, multiColorSelected, normalBoldFontButton;
	RelativeLayout textViewLayout;
	LinearLayout fontLayout, colorLayout, textStyleLayout;
	Gallery fontGallery, colorGallery, shadowColorGallery;
	File outputFile;
	FontAdapter fontAdapter;
	ColorAdapter colorAdapter, shadowColorAdapter;
	SeekBar sizeSeekBar, opacitySeekBar, shadowOffsetSeekBar, shadowRadiusSeekBar;
	CheckBox colorCheckBox;
	private Typeface typeface;
	private String className = getClass().getSimpleName();
	/**
	 * textColor is the first gradient color and gradientEndColor the second. shadowColor is used
	 * by every setShadowLayer call. All three hold strings from the color array and are passed to
	 * Color.parseColor.
	 */
	private String textColor, gradientEndColor, shadowColor;
	/**
	 * This is the starting size in TextView units, used until the size seek bar moves.
	 * applyTextGradient also reads it to place the gradient band.
	 */
	private int textSize = 30;
	private int shadowOffset = 0;
	private int shadowRadius = 0;
	/**
	 * When true, a color picked in the gallery goes into textColor. When false, it goes into
	 * gradientEndColor. The two color buttons toggle it.
	 */
	private boolean firstColorSelected = true;
	/**
	 * When true, both ends of the gradient use textColor, so the text draws in one solid color.
	 */
	private boolean singleColorMode = true;
	ArrayList<LabelItem> fontItems = new ArrayList<LabelItem>();
	ArrayList<NamedOption> colorItems = new ArrayList<NamedOption>();

	private AlertDialog dialog;

	/**
	 * Checking the box switches to a two-color gradient. Unchecking it repaints using textColor at
	 * both ends, but keeps gradientEndColor so it returns if the box is checked again.
	 */
	View.OnClickListener colorCheckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			if (chk.isChecked()) {
				singleColorMode = false;
				applyTextGradient(textColor, gradientEndColor);
			} else {
				singleColorMode = true;
				applyTextGradient(textColor, textColor);
			}
		}
	};

	AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// Only one font is flagged at a time: every flag is cleared, then the tapped one is
			// set. The list is then passed back to the adapter so it can show the selection.
			for (int i = 0; i < fontItems.size(); i++) {
				fontItems.get(i).visible = false;
			}

			fontItems.get(pos).visible = true;

			fontAdapter.setFonts(fontItems);
			// The font's label is used as an asset path. The current fontStyle is applied again so
			// that changing the font keeps bold or italic.
			typeface = Typeface.createFromAsset(
					getContext().getAssets(), fontAdapter.getFont(pos).label);
			textView.setTypeface(typeface, fontStyle);

		}
	};
	AdapterView.OnItemClickListener textColorClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			Log.i("check", "in textcolor text" + pos);
			// Same single-selection pattern as the font gallery, using the enabled flag.
			for (int i = 0; i < colorItems.size(); i++) {
				colorItems.get(i).enabled = false;
			}
			colorItems.get(pos).enabled = true;
			colorAdapter.setColors(colorItems);
			// The gallery writes to whichever slot is active. Example: with the second slot active
			// and single mode on, the pick goes into gradientEndColor, but the text still draws
			// solid in textColor until the box is checked.
			if (firstColorSelected) {
				textColor = colorAdapter.getColorItem(pos).name;
			} else {
				gradientEndColor = colorAdapter.getColorItem(pos).name;
			}
			if (singleColorMode) {
				applyTextGradient(textColor, textColor);
			} else {
				applyTextGradient(textColor, gradientEndColor);
			}
			// Tints the two slot buttons with their current colors. Any parse failure is caught
			// and logged, so the text change above still stands.
			try {
				singleColorButton.setColorFilter(Color.parseColor(textColor));
				multiColorButton.setColorFilter(Color.parseColor(gradientEndColor));
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	AdapterView.OnItemClickListener shadowColorClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			for (int i = 0; i < colorItems.size(); i++) {
				colorItems.get(i).enabled = false;
			}
			colorItems.get(pos).enabled = true;
			shadowColorAdapter.setColors(colorItems);
			shadowColor = shadowColorAdapter.getColorItem(pos).name;
			// Removing the shader drops any gradient, so the text draws in plain textColor under
			// the new shadow.
			textView.getPaint().setShader(null);
			textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
			textView.setTextColor(Color.parseColor(textColor));
			textView.invalidate();
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar sb) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar sb) {

		}

		@Override
		public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
			switch (sb.getId()) {
			case R.id.seekBar:
				textSize = progress;
				textView.setTextSize(textSize);
				break;
			case R.id.textOpacitySeekBar:
				// Progress is divided by 100 to get an alpha. For example, 40 becomes 0.4.
				try {
					textView.setAlpha(progress / 100.0f);
				} catch (Exception e) {
					Logger.logException(e);
				}
				break;
			case R.id.shadwoXYSeekBar:
				// Integer division gives steps of one pixel for every 5 progress units, centred on
				// zero. Progress 0 gives -10, 52 gives 0, and 100 gives 10. The same value is used
				// for both x and y, so the shadow moves diagonally.
				shadowOffset = progress / 5 - 10;
				textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
				textView.invalidate();
				break;
			case R.id.shadowRadiosSeekBar:
				// Progress 37 gives a radius of 7. A radius of 0 means no visible shadow, which is
				// the starting state.
				shadowRadius = progress / 5;
				textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
				textView.invalidate();
				break;
			}
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click on these buttons, including panel switches, first resets the counter
			// preference, updates it, and runs the ad calls. Only after that does the click reach
			// the branch for its view.
			try {
				AppUtils.savePreference(getContext(), "Common_Counter", 0);
				AppUtils.updateCounter(getContext());
			} catch (Exception e) {
				Logger.logException(e);
			}
			showInterstitial();
			rotateAd();

			if (v == okButton || v == doneButton) {
				// The output name is fixed, so each save overwrites the file in app-private
				// storage from the previous save.
				outputFile = new File(getFilesDir(), "Nature_1.png");
				Intent i = new Intent();
				i.putExtra("text_path", saveTextImage());
				setResult(RESULT_OK, i);
				finish();
			} else if (v == cancelButton) {
				setResult(RESULT_CANCELED);
				finish();
			} else if (v == inputButton) {
				showTextInputDialog();
			} else if (v == fontButton) {
				// The three option panels are mutually exclusive. Each panel button hides all of
				// them and then shows its own.
				hideOptionLayouts();
				fontLayout.setVisibility(View.VISIBLE);
				fontButton.setImageResource(R.drawable.btn_text_style);
			} else if (v == textColorButton) {
				hideOptionLayouts();
				colorLayout.setVisibility(View.VISIBLE);
				singleColorSelected.setVisibility(View.VISIBLE);
			} else if (v == textStyleButton) {
				hideOptionLayouts();
				textStyleLayout.setVisibility(View.VISIBLE);
				textStyleButton.setImageResource(R.drawable.btn_text_glow);
			}

			else if (v == normalBoldFontButton) {
				showFontStyleDialog();

			} else if (v == singleColorButton) {
				singleColorSelected.setVisibility(View.VISIBLE);
				multiColorSelected.setVisibility(View.GONE);
				// Picks which color slot the next gallery tap fills, and swaps the two button
				// images to show which slot is active.
				firstColorSelected = true;
				singleColorButton.setImageResource(R.drawable.btn_color1_hover);
				multiColorButton.setImageResource(R.drawable.btn_color2);
			} else if (v == multiColorButton) {
				multiColorSelected.setVisibility(View.VISIBLE);
				singleColorSelected.setVisibility(View.GONE);
				firstColorSelected = false;
				singleColorButton.setImageResource(R.drawable.btn_color1);
				multiColorButton.setImageResource(R.drawable.btn_color2_hover);
			}
		}
	};

	/**
	 * Dismisses the dialog if it is on screen, then cancels it and drops the reference so the next
	 * dialog replaces it. Errors are only logged.
	 */
	private void dismissDialog() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog.cancel();
				dialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void showTextInputDialog() {
		try {
			dismissDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					AppUtils.getDialogContext(getContext()));
			builder.setTitle(R.string.enter_text);
			// The dialog cannot be closed with back or an outside tap, so the user must choose OK
			// or Cancel. The field starts with the current text so the user edits it rather than
			// retyping.
			builder.setCancelable(false);
			final EditText input = new EditText(getContext());

			input.setHint(R.string.enter_your_text);
			input.setHintTextColor(Color.BLACK);
			input.setTextColor(Color.BLACK);
			input.setText(textView.getText().toString());
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			builder.setView(input);

			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Here dialog is the callback's DialogInterface parameter, not the field
						// of the same name, so the field keeps its reference.
						String txt = input.getText().toString();
						try {
							textView.setText(txt);
						} catch (Exception e) {
							Logger.logException(e);
						}

						if (dialog != null) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
			builder.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (dialog != null) {
									dialog.dismiss();
								}
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					});

			this.dialog = builder.create();
			this.dialog.show();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	private int fontStyle = Typeface.NORMAL;

	private void showFontStyleDialog() {
		try {
			dismissDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					AppUtils.getDialogContext(getContext()));

			builder.setTitle(R.string.titlefontstyle);
			// The list positions 0 to 3 match Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC, whose
			// values are 0 to 3. That is why fontStyle can be passed directly as the checked item.
			builder.setSingleChoiceItems(R.array.FontStyle, fontStyle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 3) {
								fontStyle = Typeface.BOLD_ITALIC;
								// Applies the style on top of the chosen font's own typeface, so the
								// font family is kept and Normal drops an earlier bold or italic.
								textView.setTypeface(
										typeface, fontStyle);
								textView.invalidate();
							} else if (item == 2) {
								fontStyle = Typeface.ITALIC;
								textView.setTypeface(
										typeface, fontStyle);
								textView.invalidate();
							} else if (item == 1) {
								fontStyle = Typeface.BOLD;
								textView.setTypeface(
										typeface, fontStyle);
								textView.invalidate();
							} else {
								fontStyle = Typeface.NORMAL;
								textView.setTypeface(
										typeface, fontStyle);
								textView.invalidate();
							}

							// Choosing an item applies the style right away and closes the dialog,
							// so there is no OK button.
							dismissDialog();
						}
					});

			this.dialog = builder.create();
			this.dialog.show();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	private String saveTextImage() {
		// The layout is laid out again at its measured size before its drawing cache is read, so
		// the bitmap shows the current text, color, shadow and alpha.
		textViewLayout.setDrawingCacheEnabled(true);
		textViewLayout.layout(0, 0, textViewLayout.getMeasuredWidth(), textViewLayout.getMeasuredHeight());
		Bitmap screenBitmap = textViewLayout.getDrawingCache(true);

		try {
			FileOutputStream out = new FileOutputStream(outputFile);
			// PNG is lossless, so the quality value of 100 has no effect.
			screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Logger.logException(e);
		}

		// The path is returned even if writing failed, because an IOException is only logged.
		AppUtils.scanFile(getContext(), outputFile);
		Logger.log(className, "text_path:" + outputFile.getAbsolutePath());
		return outputFile.getAbsolutePath();
	}

	private void hideOptionLayouts() {
		colorLayout.setVisibility(View.GONE);
		fontLayout.setVisibility(View.GONE);
		textStyleLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds a vertical gradient from y equal to textSize down to twice textSize. At size 30 it
	 * runs from 30 to 60 pixels, and CLAMP fills the area above with color1 and the area below
	 * with color2. Passing the same color twice gives solid text. Invalid color strings make
	 * parseColor throw, and the exception reaches the caller.
	 */
	public void applyTextGradient(String color1, String color2) {
		textView.getPaint().setShader(new LinearGradient(0, textSize * 1,
				0, textSize * 2, new int[] { Color.parseColor(color1), Color.parseColor(color2) }, new float[] { 0, 1 },
				Shader.TileMode.CLAMP));
		textView.getPaint().setStrokeWidth(5);
		textView.invalidate();
	}

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);

		if (AppUtils.isAdEnabled(getContext())) {
			initAdView(R.id.adLayout);
			maybeShowInterstitial();
		}

		cancelButton = (ImageView) findViewById(R.id.btn_cancel);
		doneButton = (ImageView) findViewById(R.id.btn_done);
		okButton = (Button) findViewById(R.id.btn_ok);
		textViewLayout = (RelativeLayout) findViewById(R.id.textviewLayout);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTextInputDialog();
			}
		});
		inputButton = (ImageView) findViewById(R.id.inputKet);
		fontButton = (ImageView) findViewById(R.id.btn_font);
		textColorButton = (ImageView) findViewById(R.id.btn_textColor);
		textStyleButton = (ImageView) findViewById(R.id.btn_textStyle);
		fontLayout = (LinearLayout) findViewById(R.id.fontLayout);
		colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
		textStyleLayout = (LinearLayout) findViewById(R.id.textStyleLayout);

		normalBoldFontButton = (ImageView) findViewById(R.id.btn_normal_bold_font);
		singleColorButton = (ImageView) findViewById(R.id.btn_singleColor);
		singleColorSelected = (ImageView) findViewById(R.id.btn_singleColor_seleted);
		multiColorButton = (ImageView) findViewById(R.id.btn_multiColor);
		multiColorSelected = (ImageView) findViewById(R.id.btn_multiColor_seleted);

		cancelButton.setOnClickListener(buttonClickListener);
		doneButton.setOnClickListener(buttonClickListener);
		okButton.setOnClickListener(buttonClickListener);
		inputButton.setOnClickListener(buttonClickListener);
		fontButton.setOnClickListener(buttonClickListener);
		textColorButton.setOnClickListener(buttonClickListener);
		textStyleButton.setOnClickListener(buttonClickListener);
		normalBoldFontButton.setOnClickListener(buttonClickListener);
		singleColorButton.setOnClickListener(buttonClickListener);
		multiColorButton.setOnClickListener(buttonClickListener);

		// One LabelItem is added per FontFamily entry and one NamedOption per colorArray entry,
		// all starting unselected.
		fontItems.clear();
		String[] items = getResources().getStringArray(R.array.FontFamily);
		for (int i = 0; i < items.length; i++) {
			fontItems.add(new LabelItem(items[i], false));
		}
		colorItems.clear();
		String[] colors = getResources().getStringArray(R.array.colorArray);
		for (int i = 0; i < colors.length; i++) {
			colorItems.add(new NamedOption(colors[i], false));
		}
		fontAdapter = new FontAdapter(getContext());
		fontGallery = (Gallery) findViewById(R.id.fontGallery);
		fontGallery.setAdapter(fontAdapter);
		// The first font and the first color are flagged before the lists go to their adapters, so
		// each gallery opens with a selection.
		if (fontItems.size() > 0) {
			fontItems.get(0).visible = true;
		}
		fontAdapter.setFonts(fontItems);
		fontGallery.setOnItemClickListener(fontItemClickListener);

		colorAdapter = new ColorAdapter(getContext());
		colorGallery = (Gallery) findViewById(R.id.colorGallery);
		colorGallery.setAdapter(colorAdapter);
		if (colorItems.size() > 0) {
			colorItems.get(0).enabled = true;
		}
		colorAdapter.setColors(colorItems);
		colorGallery.setOnItemClickListener(textColorClickListener);
		// The text colors default to position 10 of the color list and the shadow color to
		// position 20. This code depends on the color array being at least that long.
		textColor = colorAdapter.getColorItem(10).name;
		gradientEndColor = colorAdapter.getColorItem(10).name;
		try {
			singleColorButton.setColorFilter(Color.parseColor(textColor));
			multiColorButton.setColorFilter(Color.parseColor(gradientEndColor));
		} catch (Exception e) {
			Logger.logException(e);
		}

		shadowColorAdapter = new ColorAdapter(getContext());
		shadowColorGallery = (Gallery) findViewById(R.id.shadowcolorGallery);
		shadowColorGallery.setAdapter(shadowColorAdapter);
		// The shadow gallery is given the same colorItems list, which is also what
		// shadowColorClickListener changes.
		shadowColorAdapter.setColors(colorItems);
		shadowColorGallery.setOnItemClickListener(shadowColorClickListener);
		shadowColor = shadowColorAdapter.getColorItem(20).name;

		sizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
		sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		opacitySeekBar = (SeekBar) findViewById(R.id.textOpacitySeekBar);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

		shadowOffsetSeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
		shadowOffsetSeekBar.setOnSeekBarChangeListener(seekBarListener);

		shadowRadiusSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
		shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);
		colorCheckBox = (CheckBox) findViewById(R.id.colorCheckBox);
		colorCheckBox.setOnClickListener(colorCheckListener);

		try {
			// The first font in the list is the starting typeface. Any failure here, including a
			// bad asset path or color, is only printed, and the TextView keeps its default look.
			typeface = Typeface.createFromAsset(
					getContext().getAssets(), fontAdapter.getFont(0).label);
			textView.setTypeface(typeface);

			// Set textView Gradient Color
			if (singleColorMode) {
				applyTextGradient(textColor, textColor);
			} else {
				applyTextGradient(textColor, gradientEndColor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (AppUtils.isAdEnabled(getContext())) {
			initAdView(R.id.adLayout);
			maybeShowInterstitial();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Ad views are removed before super.onDestroy. Any error is logged so the activity
			// still finishes being destroyed.
			removeAdViews(true);
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();
	}
}

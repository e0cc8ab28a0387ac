package br.talnovik.nutricao.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tens dial of a skinfold caliper: 0 to 100 round the face, drawn as GaugeView draws its own.
 */
public class GaugeViewPA extends GaugeView {

	public GaugeViewPA(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = 100f;
	}
}

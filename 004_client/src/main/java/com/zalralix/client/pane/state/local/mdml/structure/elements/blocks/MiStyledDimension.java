/*
 * Chart dimension that also carries dynamic styling, combining both interfaces without adding
 * members.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.pane.state.local.mdml.style.MiDynamicStyle;
import com.zalralix.widgets.models.chart.MiDimension;

interface MiStyledDimension extends MiDimension, MiDynamicStyle {
}

/*
 * Stand-in for the XCL-Charts library's PieData (no registry serves that library): it only holds
 * the values MyInitiate passes, for the app's own DountChartView to draw.
 */
package org.xclcharts.chart;

public class PieData {
	private String key;
	private String label;
	private double percentage;
	private int sliceColor;

	public PieData(String key, String label, double percentage, int color) {
		this.key = key;
		this.label = label;
		this.percentage = percentage;
		this.sliceColor = color;
	}

	public double getPercentage() {
		return percentage;
	}

	public int getSliceColor() {
		return sliceColor;
	}
}

/*
 * Carries the SVG URL plus an optional target width, height and fill color for
 * DownloadSVGImageTask.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.tasks.DownloadImageTask;

public class DownloadSVGImageTaskParams {
    String url;
    Integer width;
    Integer height;
    Integer color;

    public DownloadSVGImageTaskParams(String url, Integer width, Integer height, Integer color) {
        this.url = url;
        this.height = height;
        this.width = width;
        this.color = color;
    }

    public DownloadSVGImageTaskParams(String url, Integer width, Integer height) {
        this(url, width ,height, null);
    }

    /**
     * Null size and color tell the task to keep the SVG's own dimensions and colors.
     */
    DownloadSVGImageTaskParams(String url) {
        this(url, null, null, null);
    }
}

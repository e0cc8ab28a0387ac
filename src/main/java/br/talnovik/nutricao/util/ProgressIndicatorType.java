package br.talnovik.nutricao.util;

/**
 * Circular progress styles; each is described in the note below.
 */
public enum ProgressIndicatorType {WHEEL, PIE, INDETERMINATE};
/*WHEEL, indicates the progress with a circular progress bar 360 degrees.
PIE indicates the progress as a circular progress bar that fills up like a pie chart.
INDETERMINATE indicates the progress with a circular progress bar that rotates endlessly.*/

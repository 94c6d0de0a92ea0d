package com.renvalin.flashinputs;

/**
 * Direction of a pad press; NONE is the resting state and the index-0 slot in nextSlot.
 */
public enum Direction {
	NONE,
	TOP,
	LEFT,
	BOTTOM,
	RIGHT,
	/*
	 * Diagonal
	 */
	TOP_LEFT,
	TOP_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_RIGHT
}

package com.renvalin.flashinputs;

/**
 * Releases the overlay's button textures; queued by FlashInputView.onPause to run on the GL thread.
 */
final class TextureReleaseRunnable implements Runnable {

	final FlashInputView view;

	TextureReleaseRunnable(FlashInputView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		VirtualKeyLayout inputs = view.inputs;
		for (int i = 0; i < inputs.controls.size(); i++) {
			inputs.controls.get(i).releaseTextures(FlashInputView.glContext);
		}
	}
}

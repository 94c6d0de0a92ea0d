/*
 * On message what 0, starts a new thread running ServiceWorkerRunnable, which calls
 * GameService.processPush; every message, including 0, is then passed to the base handleMessage.
 */
package info.weldadex;

import android.os.Handler;
import android.os.Message;

final class GameServiceHandler extends Handler {
	
	final GameService service;

	GameServiceHandler(GameService gameService) {
		this.service = gameService;
	}

	@Override
	public final void handleMessage(Message msg) {	

		switch (msg.what) {
		case 0:
			new Thread(new ServiceWorkerRunnable(this)).start();
			break;
		}
		super.handleMessage(msg);
	}	

}

/*
 * GameServiceHandler runs this on a new thread; it calls GameService.processPush for that
 * handler's service.
 */
package info.weldadex;

final class ServiceWorkerRunnable implements Runnable {

	final GameServiceHandler handler;

	ServiceWorkerRunnable(GameServiceHandler theHandler) {

		handler = theHandler;
	}

	@Override
	public final void run() {
		GameService.processPush(handler.service);
	}

}

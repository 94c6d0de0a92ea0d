/*
 * Runnable that calls GameService.fetchConfig for the given service when run.
 */
package info.weldadex;

final class ServiceTaskRunnable implements Runnable {

	final GameService service;

	ServiceTaskRunnable(GameService gameService) {
		service = gameService;
	}

	@Override
	public final void run() {
		GameService.fetchConfig(service);
	}
}

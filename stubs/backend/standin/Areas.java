// Backend stand-in (not the real server): the list of the backend's areas, each registering its calls.
package standin;

final class Areas {
	static void registerAll(Backend b) {
		StartApi.register(b);
		AccountApi.register(b);
		SitesApi.register(b);
		ExamsApi.register(b);
		PushApi.register(b);
		EnrolApi.register(b);
		OrdersApi.register(b);
	}
}

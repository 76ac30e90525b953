// Stand-in of the host platform's API: the factory of the configuration navigation services.
package com.ralrolin_systemes.vplm.config.nav.factory;

import com.ralrolin_systemes.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices;

public class ConfigurationNavFactory {
	public IConfigEffectivitiesIntersectionsServices getConfigEffectivitiesIntersectionsServices() {
		return new IConfigEffectivitiesIntersectionsServices() {};
	}
}

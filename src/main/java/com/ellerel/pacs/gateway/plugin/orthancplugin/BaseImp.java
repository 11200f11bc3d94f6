package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseImp {

	private static final Logger LOG = LoggerFactory.getLogger(BaseImp.class);
	/**
	 * Static, so every BaseImp instance shares the same pools; this class never removes entries.
	 */
	private static final Map<String, ExecutorService> poolServices = new ConcurrentHashMap<>();

	public BaseImp() {
	}

	/**
	 * An id that CommonUtils.getString turns empty falls back to key "1". The size is computed
	 * only when an id is first seen, so later calls with another size get the existing pool
	 * unchanged.
	 */
	public synchronized ExecutorService getPool(String id, int poolSize, int defaultPoolSize) {
		id = CommonUtils.getString(id);
		if (id.isEmpty()) {
			id = "1";
		}
		return poolServices.computeIfAbsent(id, key -> {
			int size = CommonUtils.getSize(poolSize, defaultPoolSize);
			LOG.debug("Create pool size: {}", size);

			return Executors.newFixedThreadPool(size);
		});
	}

	public Path getCacheDirectory(String dicomCacheDirectory, String id) {
		if (CommonUtils.isEmpty(dicomCacheDirectory)) {
			LOG.error("Missing dicomCacheDirectory for storageID:{}", id);
			throw new OrthancPluginException("Missing dicomCacheDirectory");
		}
		try {
			if (dicomCacheDirectory.startsWith("file:///")) {
				return Paths.get(new URL(dicomCacheDirectory).toURI());
			}
			return Paths.get(dicomCacheDirectory);
		}
		catch (Exception e) {
			LOG.error("Failed get dicomCacheDirectory:{} from storageID:{}", dicomCacheDirectory, id, e);
			throw new OrthancPluginException("Failed to get dicomCacheDirectory");
		}
	}

}

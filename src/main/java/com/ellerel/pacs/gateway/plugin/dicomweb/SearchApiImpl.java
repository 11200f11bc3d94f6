/*
 * Builds the per-request objects that talk to the DICOMweb endpoints of one storage. A Qido for
 * searches or a Wado for single-study metadata is created on each call. Each gets a RequestBuilder
 * with the URL from the configuration patched by the caller's extra parameters, an authentication
 * built from the configuration, a connection wrapper and header and logging settings. The
 * findStudy overload that takes a query reduces it to a study UID and its field list.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.AcceptHeaderSource;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.ConnectionWrapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.Authentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.AuthenticationBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.util.Collection;
import java.util.Optional;

public class SearchApiImpl implements SearchAPI {

	private final PluginConfiguration pluginConfiguration;
	
	public SearchApiImpl(PluginConfiguration pluginConfiguration) {
		this.pluginConfiguration = pluginConfiguration;
	}

	/**
	 * Rejects an empty qidoRsUrl before building anything. Only the Google Cloud config file comes
	 * from the patched configuration; all other authentication settings come from the base
	 * configuration.
	 */
	Authentication getAuthentication(PatchedConfiguration config) {
		if (CommonUtils.isEmpty(pluginConfiguration.getQidoRsUrl())) {
			throw new DicomWebPluginException(
					"Storage " + CommonUtils.getDump(pluginConfiguration.getId()) +
					": invalid configuration parameter qidoRsUrl = " + CommonUtils.getDump(pluginConfiguration.getQidoRsUrl()));
		}
		return new AuthenticationBuilder(pluginConfiguration.getId(), new ConnectionWrapper(
				Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()), pluginConfiguration.getTimeout()))
				.withCredentials(pluginConfiguration.getUsername(), pluginConfiguration.getPassword())
				.withForm(pluginConfiguration.getLoginUrl(), pluginConfiguration.getLoginCookie(),
						Boolean.TRUE.equals(pluginConfiguration.getLoginWithGET()))
				.withOAuth(pluginConfiguration.getClientId(), pluginConfiguration.getClientSecret())
				.withAzure(pluginConfiguration.getAzureAuthUrl())
				.withGoogleCloud(config.getValue("googleCloudConfigFile"))
				.withType(pluginConfiguration.getAuthType()).build();
	}
	
	/**
	 * A new Qido and request builder are created on every search, so no request state is shared
	 * between calls.
	 */
	Qido getQido(ExtraParameters extra) {
		PatchedConfiguration patched = pluginConfiguration.patchWith(extra);
		UrlWithAction url = new UrlWithAction(patched.getValue("qidoRsUrl"), Qido.ACTION);
		ConnectionWrapper cw = new ConnectionWrapper(
				Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()), 
				pluginConfiguration.getTimeout());
		RequestBuilder rb = new RequestBuilder(url, getAuthentication(patched), cw)
				.withAcceptedContentType(AcceptHeaderSource.forMeta(pluginConfiguration.getMetaAcceptHeader()))
				.withCustomHeader(pluginConfiguration.getMetaCustomHeader())
				.withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
				.withTrackUnexpectedEofByteWise(null)
				.withBadUtf8Filter(pluginConfiguration.getBadUtf8Filter());
		return new Qido(rb, pluginConfiguration);
	}
	
	Wado getWado(ExtraParameters extra) {
		PatchedConfiguration patched = pluginConfiguration.patchWith(extra);
		ConnectionWrapper cw = new ConnectionWrapper(
				Boolean.TRUE.equals(pluginConfiguration.getAcceptInvalidSslCertificates()), 
				pluginConfiguration.getTimeout());
		RequestBuilder rb = new RequestBuilder(getMetadataUrl(patched), getAuthentication(patched), cw)
				.withAcceptedContentType(AcceptHeaderSource.forMeta(pluginConfiguration.getMetaAcceptHeader()))
				.withCustomHeader(pluginConfiguration.getMetaCustomHeader())
				.withLogResponseAmount(pluginConfiguration.getLogResponseAmount())
				.withTrackUnexpectedEofByteWise(null)
				.withBadUtf8Filter(pluginConfiguration.getBadUtf8Filter());
		return new Wado(rb, pluginConfiguration);
	}
	
	/**
	 * Exactly one of wadoRsUrl and studyMetaUrl must be set; both set or both empty throws.
	 * Emptiness is tested on the base configuration while the URL value is read from the patched
	 * one. studyMetaUrl is used as is, wadoRsUrl gets the per-study metadata path appended.
	 */
	UrlWithAction getMetadataUrl(PatchedConfiguration config) {
		boolean specificSetting = !CommonUtils.isEmpty(pluginConfiguration.getWadoRsUrl());
		boolean universalSetting = !CommonUtils.isEmpty(pluginConfiguration.getStudyMetaUrl());
		if (!specificSetting == !universalSetting) {
			throw new DicomWebPluginException(
					"Storage " + CommonUtils.getDump(pluginConfiguration.getId()) +
					": please configure only one of: wadoRsUrl = " + CommonUtils.getDump(pluginConfiguration.getWadoRsUrl())
					+ ", studyMetaUrl = " + CommonUtils.getDump(pluginConfiguration.getStudyMetaUrl()));
		}
		if (universalSetting) {
			return new UrlWithAction(config.getValue("studyMetaUrl"), "");
		}
		return new UrlWithAction(config.getValue("wadoRsUrl"), "/studies/{study}/metadata");
	}

	@Override
	public Collection<Study> findStudies(Query query, ExtraParameters extra) {
		return getQido(extra).findStudies(query);
	}

	@Override
	public Optional<Study> findStudy(String studyUid, Collection<Integer> fields, ExtraParameters extra) {
		return getWado(extra).findStudy(studyUid, fields);
	}

	@Override
	public Optional<Study> findStudy(Query query, ExtraParameters extra) {
		// A query without a study UID filter yields an empty UID string, which is passed on
		// unchanged.
		String studyUid = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString();
		return findStudy(studyUid, query.getFields(), extra);
	}

	public Optional<Study> findStudy(Query query) {
		return findStudy(query, null);
	}

}

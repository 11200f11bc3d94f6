/*
 * Reads the link settings from a JSON file once, in the constructor, and turns each entry into a
 * LinkDescriptor on every getLinksDescriptor call. For each entry it builds a Link from the url,
 * search params, open type, window size and, for the configured-viewport iframe type only, the
 * layout. It then merges parameters from the entry and from the parameters service and applies
 * them to the descriptor. A file that cannot be read or parsed leaves an empty list, so no
 * descriptors are produced.
 */
package com.ellerel.medcad.plugin.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.medcad.definitions.links.Link;
import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.definitions.links.SearchParam;
import com.ellerel.medcad.definitions.links.ViewPortsLayout;
import com.ellerel.medcad.plugin.model.LinkData;
import com.ellerel.medcad.services.PluginParametersService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkService {

    private static final Logger LOG = LoggerFactory.getLogger(LinkService.class);

    public static final TypeReference<List<LinkData>> LIST_LINK_DATA_TYPE_REFERENCE = new TypeReference<>() {};

    private final List<LinkData> settings;

    public LinkService(File settingsFile) {
        settings = getLinksSettings(settingsFile);
    }

    public List<LinkDescriptor> getLinksDescriptor(PluginParametersService parametersService) {
        List<LinkDescriptor> result = new ArrayList<>();
        // Ids follow list order, so the third entry becomes link-to-2; the ids change if entries
        // are reordered.
        int i = 0;
        for (LinkData link : settings) {
            LinkDescriptor item = new LinkDescriptor(
                    "link-to-" + i,
                    link.getName(),
                    link.getPosition(),
                    new Link(
                            link.getUrl(),
                            getSearchParams(link.getSearchParams()),
                            link.getOpenType(),
                            link.getWindowWidth(),
                            link.getWindowHeight(),
                            getLayout(link)
                    )
            );
            Map<String, String> parameters = new HashMap<>();
            addParameters(parameters, link.getParameters());
            // The lookup is keyed by the descriptor's action display name, and these values go in
            // after the entry's own, so on a key clash the service value wins.
            addParameters(parameters, parametersService.getParameters(item.getActionDisplayName()));
            item.updateFromParameters(parameters);
            result.add(item);
            i++;
        }
        return result;
    }

    /**
     * Copies out into in; null or empty maps are skipped, so callers can pass missing parameters
     * without checking.
     */
    private void addParameters(Map<String, String> in, Map<String, String> out) {
        if (out != null && !out.isEmpty()) {
            in.putAll(out);
        }
    }

    private List<LinkData> getLinksSettings(File file) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(file, LIST_LINK_DATA_TYPE_REFERENCE);
        } catch (IOException e) {
            LOG.error("Failed to load links: {}", file.getAbsolutePath(), e);
            return new ArrayList<>();
        }
    }

    private List<SearchParam> getSearchParams(Map<String, String> params) {
        if (params == null) {
            return new ArrayList<>();
        }
        // Each map entry becomes a SearchParam with an empty third argument, in the map's
        // iteration order; toList returns an unmodifiable list.
        return params.entrySet().stream().map(e -> new SearchParam(e.getKey(), e.getValue(), "")).toList();
    }

    private ViewPortsLayout getLayout(LinkData link) {
        if (link.getOpenType() == OpenType.CONFIGURED_VIEWPORT_IFRAME) {
            return link.getLayout();
        }
        return null;
    }


}

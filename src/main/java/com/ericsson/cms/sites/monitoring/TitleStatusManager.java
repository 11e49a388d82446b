/*
 * Consumes JMS messages from the title status queue, each carrying a batch of status results for
 * one status plugin type. The message holds results_count together with indexed properties
 * (ext_id_i, asset_id_i, provider_id_i, status_i). For each result it finds the sites with that
 * external id and searches those sites for the one title matching the asset and provider ids. It
 * then stores the status either as a distribution status or as a per-site tracking status.
 * Failures in the title search or a status update are logged and only that result is skipped; any
 * other exception ends the rest of the batch.
 */
package com.ericsson.cms.sites.monitoring;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.title.search.entities.SiteType;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Depends;

@MessageDriven(name = "TitleStatusManager", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/TitleStatusQueue"),
        @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
@TransactionManagement(value=TransactionManagementType.BEAN)
@Depends("ContentManagement:service=com.tandbergtv.cms.contentmgmt.activation.IServiceActivator")
public class TitleStatusManager implements MessageListener {

    private static final Logger logger = Logger.getLogger(TitleStatusManager.class.getName());

    // Both services are looked up in the constructor rather than injected by the container;
    // setSiteManager can replace the site manager afterwards.
    private ISiteManager siteManager;
    ITitleSearchService titleSearchService;
    
    public TitleStatusManager() {
        siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        titleSearchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
    }

    public void onMessage(Message message) {
        try {
        	String strStatusPluginType = message.getStringProperty("status_plugin_type");
        	// An unknown or missing plugin type makes valueOf throw; the outer catch logs it and
        	// no result in the message is processed.
        	StatusPluginType statusPluginType = StatusPluginType.valueOf(strStatusPluginType);
        	
        	String lastExtId = null;
        	Collection<Site> sites = null;
        	
        	// A count of zero means the loop does not run and nothing is updated.
        	int resultsCount = message.getIntProperty("results_count");
   			for(int i=0; i < resultsCount; i++ ) {
        			
   				String extId = message.getStringProperty("ext_id_" + Integer.toString(i));
            	// Site lookups are reused only across consecutive results with the same external
            	// id; for example, ext ids A, A, B, A cause three lookups. A null ext id throws
            	// here and ends the batch.
            	if( !extId.equals(lastExtId) ){
            		sites = getSiteManager().getSitesByExternalId(extId);
            		lastExtId = extId;
            	}
            	
            	List<Integer> siteIds = getSiteIds(sites);
         		String assetId = message.getStringProperty("asset_id_" + Integer.toString(i));
        		String providerId = message.getStringProperty("provider_id_" + Integer.toString(i));
        		String statusString = message.getStringProperty("status_" + Integer.toString(i));
 				
 				Long localTitleId = null;
 				
 				try{
 					// With no matching sites the search is skipped and the result reaches the
 					// warning below. A search failure, including the multiple-title case, skips
 					// only this result.
 					localTitleId = (siteIds.size() == 0) ? null : getTitleId(siteIds, assetId, providerId, statusPluginType);
				} catch (Exception ex) {
            		logger.error("TitleStatusManager.onMessage() [calling getTitleId()] error", ex);
            		continue;
				}
        		
        		if(localTitleId != null)
        		{
        			// updateDistributionStatus takes no site id, so for a distribution status it
        			// is called with the same arguments once per site.
        			for(int siteId : siteIds){
		        		if(statusPluginType == StatusPluginType.DISTRIBUTION_STATUS) {
		        			try{
		        				// A status string that is not a valid enum constant is logged for
		        				// this site, and the loop continues with the next site.
		        				DistributionStatus status = DistributionStatus.valueOf(statusString);
		        				getSiteManager().updateDistributionStatus(localTitleId, status);
		        			} catch (Exception e) {
		                		logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateDistributionStatus()] error", e);
		        			}
		        		}
		         		
		                if(statusPluginType == StatusPluginType.DEPLOYMENT_STATUS) {
		                	try{
		                		TrackingStatus status = TrackingStatus.valueOf(statusString);
		                		getSiteManager().updateTrackingStatus(siteId, localTitleId, status);
		                	} catch (Exception e) {
		                		logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateTrackingStatus()] error", e);
		                	}
		                }
        			}
        		}
        		else{
        			// The warning lists the searched sites, for example "Sites: [3, 7]", or an
        			// empty string when there were none.
        			String strSitesIds = (siteIds == null || siteIds.size() == 0) ? "" : Arrays.toString(siteIds.toArray());
        			String msg = String.format("No titleId for: AssetId: %s, ProviderId: %s, Sites: %s", assetId, providerId, strSitesIds );
        			logger.warn(msg);
        		}
   			}
        } catch (Exception e) {
    		logger.error("TitleStatusManager.onMessage() error", e);
        }
    }
 
    // Searches the given sites for titles whose asset identifier equals assetId AND whose provider
    // identifier equals providerId, both matched on the "Package" asset. It returns null for no
    // match, the id for one match, and throws when more than one title matches.
    private Long getTitleId(List<Integer> siteIds, String assetId, String providerId, StatusPluginType statusPluginType) {
	
    	List<ExpNode> condList = new ArrayList<ExpNode>();
		ExpList condition = new ExpList("AND", condList);

		List<String> assetIds = new ArrayList<String>();
		assetIds.add(assetId);
		
		PredicateRightValue assetIdValue = new PredicateRightValue("/Fields/Identifier/Id", "Package",
		                                        FieldType.ASSET,assetIds, LogicalOperator.EQUAL,Boolean.valueOf(false));
		
		condList.add(new ExpValue(assetIdValue));
		List<String> providerIds = new ArrayList<String>();
		
		providerIds.add(providerId);
		
		PredicateRightValue providerIdValue = new PredicateRightValue("/Fields/ProviderInfo/Identifier/Id", "Package",
		                                        FieldType.ASSET,providerIds, LogicalOperator.EQUAL,Boolean.valueOf(false));

		condList.add(new ExpValue(providerIdValue));
		// Any plugin type other than DISTRIBUTION_STATUS searches tracking sites.
		SiteType type = (statusPluginType == StatusPluginType.DISTRIBUTION_STATUS)? SiteType.DISTRIBUTION_SITE : SiteType.TRACKING_SITE;
		List<Long> titleIds = titleSearchService.getSiteTitleIds(condition, siteIds, type);
		
		// More than one title with the same asset and provider ids is treated as an error rather
		// than picking one of them.
		if( titleIds.size() > 1)
			throw new RuntimeException("Site cannot have multiple titles with the same keys.");

		return titleIds.size() == 0 ? null : titleIds.get(0);
    }
  
    private List<Integer> getSiteIds(Collection<Site> sites) {
		List<Integer> siteIds = new ArrayList<Integer>(sites.size());
		for (Site site : sites) {
			siteIds.add(site.getId());
		}
        return siteIds;
	}
    
    @PostConstruct
    public void init() {
        logger.debug("In init()");
    }

    @PreDestroy
    public void destroy() {
        logger.info("In destroy()");
    }

	// onMessage always reads the site manager through getSiteManager, so a replacement set here
	// takes effect for later messages.
	public void setSiteManager(ISiteManager siteManager) {
		this.siteManager = siteManager;
	}

	public ISiteManager getSiteManager() {
		return siteManager;
	}
}

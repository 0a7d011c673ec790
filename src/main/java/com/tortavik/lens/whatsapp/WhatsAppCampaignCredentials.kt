package com.tortavik.lens.whatsapp

/**
 * The WhatsApp bot campaign and user a document-ready notice is sent for.
 */
data class WhatsAppCampaignCredentials(val campaignId: Int?, val userId: Int?)

-- Stand-in for the title search service's titles: each title's asset and provider identifiers.
CREATE TABLE IF NOT EXISTS title(id BIGINT PRIMARY KEY, asset_id VARCHAR(255) NOT NULL, provider_id VARCHAR(255) NOT NULL);

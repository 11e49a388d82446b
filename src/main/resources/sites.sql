CREATE TABLE IF NOT EXISTS site(id INT PRIMARY KEY, name VARCHAR(255) NOT NULL, type VARCHAR(20) NOT NULL,
    external_id VARCHAR(255), export_plugin_name VARCHAR(255));
CREATE TABLE IF NOT EXISTS site_export_param(site_id INT NOT NULL REFERENCES site(id), name VARCHAR(255) NOT NULL,
    "VALUE" VARCHAR(1024), PRIMARY KEY (site_id, name));
CREATE TABLE IF NOT EXISTS distribution_site_title(site_id INT NOT NULL REFERENCES site(id), title_id BIGINT NOT NULL,
    status VARCHAR(20) NOT NULL, PRIMARY KEY (site_id, title_id));
CREATE TABLE IF NOT EXISTS tracking_site_title(site_id INT NOT NULL REFERENCES site(id), title_id BIGINT NOT NULL,
    status VARCHAR(20) NOT NULL, PRIMARY KEY (site_id, title_id));

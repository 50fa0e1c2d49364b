package com.fr.ftp.repository;

import com.fr.ftp.config.FTPConfig;
import com.fr.io.context.info.RepositoryProfile;

/**
 * Profile of an installed FTP repository.
 */
public class FTPRepositoryProfile extends RepositoryProfile<FTPConfig> {
}

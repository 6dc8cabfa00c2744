package jira.client;

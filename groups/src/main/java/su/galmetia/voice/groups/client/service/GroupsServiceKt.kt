package su.galmetia.voice.groups.client.service

/*
 * Mutable holder for four string fields, each defaulting to empty when omitted.
 */
package br.com.cylazo.models

class Evento(var codigo: String = "",
             var nome: String = "",
             var descricao: String = "",
             var data: String = "")
